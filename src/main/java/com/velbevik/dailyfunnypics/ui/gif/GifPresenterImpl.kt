/*
 * Loads one page of a menu's gif listing and turns it into media items for the view. requestGif
 * makes the menu link absolute and checks connectivity. For page 1 it shows loading; for later
 * pages it appends a page suffix. It then subscribes on the io scheduler, with results delivered
 * on the main thread. handleResponse and handleError dismiss loading only for page 1, matching
 * requestGif, and both pass the page number on so the view can tell a first load from a later
 * page.
 */
package com.velbevik.dailyfunnypics.ui.gif

import android.annotation.SuppressLint
import android.content.Context
import android.util.Log

import com.velbevik.dailyfunnypics.base.BasePresenter
import com.velbevik.dailyfunnypics.base.Define
import com.velbevik.dailyfunnypics.model.MediaObject
import com.velbevik.dailyfunnypics.model.PictureMenu
import com.velbevik.dailyfunnypics.service.core.ApiContent
import com.velbevik.dailyfunnypics.service.response.PicturesResponse
import com.velbevik.dailyfunnypics.utils.ConnectUtil
import com.velbevik.dailyfunnypics.utils.TextUtil

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class GifPresenterImpl(context: Context?) : BasePresenter<GifContract.PicturesView>(context), GifContract.PicturesPresenter {

    @SuppressLint("CheckResult")
    override fun requestGif(menu: PictureMenu.Menu?, page: Int) {
        var linkMenu = menu?.linkMenu
        if (linkMenu != null) {
            // The base URL is prepended only when missing, so an already absolute link is kept as
            // is.
            if (!linkMenu.contains(Define.BASE_DAILY_HAHA_URL)) {
                linkMenu = Define.BASE_DAILY_HAHA_URL + linkMenu
            }
        }
        Log.e("applog", "link list: $linkMenu" + "page_$page.htm")
        if (ConnectUtil.isConnected(context)) {
            // Page 1 uses the bare menu link, while page 3 of link L requests L + "page_3.htm".
            if (page == 1) {
                view?.showLoading()
            } else
                linkMenu += "page_$page.htm"
            ApiContent.getService()
                    .getPictures(linkMenu)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io())
                    .subscribe({ response -> handleResponse(response, page) }, { e -> handleError(page,e.message) })
        } else {
            if (page == 1) {
                view?.dismissLoading()
            }
            view?.showErrorConnect()
        }
    }

    private fun handleResponse(dataResponse: PicturesResponse, page: Int) {
        if (page == 1)
            view?.dismissLoading()
        val list = ArrayList<MediaObject>()
        Log.e("applog","result  ${dataResponse.linkDetail?.size}")
        Log.e("applog","result  ${dataResponse.titlePic?.size}")
        dataResponse.linkDetail?.let {
            if (it.isNotEmpty()){
                // The index i is used across linkDetail, urlPic, titlePic and views, so entries at
                // the same index form one item, and linkDetail's size sets how many items are
                // built.
                for (i in 0 until it.size){
                    var urlImage = dataResponse.urlPic?.get(i)
                    if (urlImage!=null){
                        if (!urlImage.contains(Define.BASE_DAILY_HAHA_URL)) {
                            urlImage = Define.BASE_DAILY_HAHA_URL + urlImage
                        }
                    }
                    // The video of a gif lives next to its preview image, with .mp4 instead of .jpg
                    var urlGif: String? = null
                    if (urlImage != null) {
                        // urlGif stays null when the image link lacks the JPG marker, so such an
                        // item carries only its image link.
                        if (urlImage.contains(Define.JPG_FORMAT)) urlGif = urlImage.replace(Define.JPG_FORMAT, Define.MP4_FORMAT)
                    }
                    Log.e("applog","result:  $urlImage")
                    list.add(MediaObject(dataResponse.linkDetail?.get(i), TextUtil.setCapitalTitle(dataResponse.titlePic?.get(i),dataResponse.views?.get(i)), urlImage, urlGif))

                }
            }
        }
        // showGif is called even when the list is empty, and it always receives the response's
        // menus.
        view?.showGif(dataResponse.menus, list, page)
    }

    private fun handleError(page: Int,error : String?) {
        Log.e("applog","Error $error")
        if (page == 1)
            view?.dismissLoading()
        view?.errorServer(page)
    }


}
