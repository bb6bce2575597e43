/*
 * A plain holder for a search hit's detail link, title and url.
 */
package com.velbevik.dailyfunnypics.model

class SearchResult(
        var linkDetail: String? = null,
        var title: String? = null,
        var url: String? = null
)
