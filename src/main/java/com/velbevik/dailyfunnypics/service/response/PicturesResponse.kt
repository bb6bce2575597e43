package com.velbevik.dailyfunnypics.service.response

import com.velbevik.dailyfunnypics.model.PictureMenu
import org.jsoup.nodes.Element
import pl.droidsonroids.jspoon.ElementConverter
import pl.droidsonroids.jspoon.annotation.Selector

class PicturesResponse {

    @Selector(value = ".sub-categories")
    var menus : ArrayList<PictureMenu>? = null

    /**
     * These lists hold one entry for each .grid anchor, null where an anchor lacks that part, so
     * index i is the same item in every list.
     */
    @Selector(value = ".grid > a", attr = "href")
    var linkDetail : ArrayList<String>? = null

    @Selector(value = ":root", converter = GridImage::class)
    var urlPic : ArrayList<String?>? = null

    @Selector(value = ":root", converter = GridTitle::class)
    var titlePic : ArrayList<String?>? = null

    @Selector(value = ":root", converter = GridViews::class)
    var views : ArrayList<String?>? = null

    @Selector(value = ".grid > a", attr = "class")
    var itemName : ArrayList<String>? = null

    /** Reads [part] of each .grid anchor: its [attr], or its text when [attr] is null. */
    open class GridPart(private val part: String, private val attr: String?) : ElementConverter<ArrayList<String?>> {
        override fun convert(node: Element, selector: Selector): ArrayList<String?> = node.select(".grid > a")
                .mapTo(ArrayList()) { anchor -> anchor.selectFirst(part)?.let { if (attr == null) it.text() else it.attr(attr) } }
    }

    class GridImage : GridPart("> img", "src")
    class GridTitle : GridPart("> div", null)
    class GridViews : GridPart("> div > div", null)
}
