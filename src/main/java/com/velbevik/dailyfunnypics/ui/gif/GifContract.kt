/*
 * Pairs a view with a presenter: requestGif asks for a page under an optional menu, and the view
 * takes results through showGif or the page number through errorServer.
 */
package com.velbevik.dailyfunnypics.ui.gif

import com.velbevik.dailyfunnypics.base.BaseView
import com.velbevik.dailyfunnypics.model.MediaObject
import com.velbevik.dailyfunnypics.model.PictureMenu

interface GifContract {
    interface PicturesView : BaseView {
        fun showGif(menus: ArrayList<PictureMenu>?, pictures: ArrayList<MediaObject>, page: Int)
        fun errorServer(page: Int)
    }

    interface PicturesPresenter {
        fun requestGif(menu: PictureMenu.Menu?, page: Int)
    }
}
