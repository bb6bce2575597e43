/*
 * Pairs a picture-list view with its presenter: the presenter requests one page of pictures for a
 * menu, and the view gets either the results or the page that failed.
 */
package com.velbevik.dailyfunnypics.ui.picture.list

import com.velbevik.dailyfunnypics.base.BaseView
import com.velbevik.dailyfunnypics.model.MediaObject
import com.velbevik.dailyfunnypics.model.PictureMenu

interface PicturesContract {

    interface PicturesView : BaseView {

        fun showPictures(menus: ArrayList<PictureMenu>?, pictures: ArrayList<MediaObject>,
                         page: Int)

        fun errorServer(page: Int)
    }

    interface PicturesPresenter {

        fun requestPictures(menu: PictureMenu.Menu?, page: Int)
    }
}
