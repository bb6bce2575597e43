/*
 * jspoon fills this from one .item anchor: its href, plus its child image's src and alt.
 */
package com.velbevik.dailyfunnypics.model

import pl.droidsonroids.jspoon.annotation.Selector

class MoreContent {
    @Selector(".item", attr = "href")
    var linkDetail: String? = null

    @Selector(".item > img", attr = "src")
    var urlImg: String? = null

    @Selector(".item > img", attr = "alt")
    var title: String? = null
}
