/*
 * jspoon binds each .sub-categories > a element to a Menu, which takes the anchor's text as its
 * title and its href as its link.
 */
package com.velbevik.dailyfunnypics.model

import pl.droidsonroids.jspoon.annotation.Selector

class PictureMenu(

        @Selector(value = ".sub-categories > a")
        var listMenu : ArrayList<Menu>? = null
) {

    class Menu(

            @Selector(value = "a")
            var titleMenu : String? = null,
            @Selector(value = "a", attr = "href")
            var linkMenu : String? = null
    )
}
