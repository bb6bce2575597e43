package com.velbevik.dailyfunnypics.service.response

import com.velbevik.dailyfunnypics.model.PictureMenu
import pl.droidsonroids.jspoon.annotation.Selector

class PicturesResponse {

    @Selector(value = ".sub-categories")
    var menus : ArrayList<PictureMenu>? = null

    /**
     * These lists are read separately from the .grid anchors, so index i matches across lists only
     * when every anchor has every part.
     */
    @Selector(value = ".grid > a", attr = "href")
    var linkDetail : ArrayList<String>? = null

    @Selector(value = ".grid > a > img", attr = "src")
    var urlPic : ArrayList<String>? = null

    @Selector(value = ".grid > a > div")
    var titlePic : ArrayList<String>? = null

    @Selector(value = ".grid > a > div > div")
    var views : ArrayList<String>? = null

    @Selector(value = ".grid > a", attr = "class")
    var itemName : ArrayList<String>? = null
}
