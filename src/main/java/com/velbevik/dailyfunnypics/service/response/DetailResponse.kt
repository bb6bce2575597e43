/*
 * Maps a detail page onto fields through jspoon selectors. It reads the heading text, a still
 * picture's src and alt, a gif source, and lists of popular and related links parsed as
 * MoreContent.
 */
package com.velbevik.dailyfunnypics.service.response

import com.velbevik.dailyfunnypics.model.MoreContent
import pl.droidsonroids.jspoon.annotation.Selector

class DetailResponse {
    @Selector(".h1d")
    var titleGif: String? = null

    @Selector(".picholder > img", attr = "src")
    var urlPic: String? = null

    @Selector(".picholder > img", attr = "alt")
    var titlePic: String? = null

    @Selector(".giffy > source", attr = "src")
    var urlGif: String? = null

    @Selector(".most-popular > a")
    var popularList: ArrayList<MoreContent>? = null

    @Selector(".related > a")
    var relatedList: ArrayList<MoreContent>? = null


}
