/*
 * Builds the list URL from a menu link and a page number, and fetches it with RxJava on an IO
 * thread. On the main thread it turns the response into MediaObjects and hands them to the
 * attached view. Only page 1 drives the view's loading indicator. Request errors go to
 * errorServer, and having no connection goes to showErrorConnect.
 */
package com.velbevik.dailyfunnypics.ui.picture.list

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
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

class PicturesPresenterImpl(context: Context?) : BasePresenter<PicturesContract.PicturesView>(context), PicturesContract.PicturesPresenter {

    @SuppressLint("CheckResult")
    override fun requestPictures(menu: PictureMenu.Menu?, page: Int) {
        Log.e("dfp_log", "link list: " + menu?.linkMenu)

        var url: String? = menu?.linkMenu
        // Relative links get the base URL prepended. Links that already contain it are left
        // unchanged.
        if (url != null && !url.contains(Define.BASE_DAILY_HAHA_URL)) {
            url = Define.BASE_DAILY_HAHA_URL.plus(url)
        }
        if (ConnectUtil.isConnected(context)) {
            if (page == 1) view?.showLoading() else {
                // A later page appends a suffix to the link. For example, page 3 adds
                // "page_3.htm".
                url += "page_".plus(page).plus(".htm")
            }

            val pictureRequest = ApiContent.getService().getPictures(url)

            // The network call runs on the IO scheduler, and both callbacks run on the main thread
            // where the view is touched.
            pictureRequest.observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io())
                    .subscribe(Consumer<PicturesResponse> {
                        handleResponse(it, page)
                    }, Consumer<Throwable> {
                        handleError(page, it.message)
                    })
        } else {
            // showErrorConnect is called for every page, but only page 1 stops the refresh
            // spinner.
            if (page == 1) view?.dismissLoading()
            view?.showErrorConnect()
        }
    }


    private fun handleResponse(dataResponse: PicturesResponse, page: Int) {
        if (page == 1) view?.dismissLoading()
        val result = ArrayList<MediaObject>()

        Log.e("dfp_log", "result  " + dataResponse.linkDetail?.size)
        Log.e("dfp_log", "result  " + dataResponse.titlePic?.size)
        Log.e("dfp_log", "result  " + dataResponse.urlPic?.size)
        // The response holds parallel lists. Each index of linkDetail selects the matching entries
        // of itemName, titlePic, views and urlPic.
        if (dataResponse.linkDetail != null && dataResponse.linkDetail!!.isNotEmpty()) {
            for (i in 0 until dataResponse.linkDetail!!.size) {
                // keep only picture items, skipping the rest (e.g. videos)
                dataResponse.itemName?.let {
                    // A null name at index i also skips the item. If itemName is null, nothing is
                    // added and the view receives an empty list.
                    if (it[i] != null && it[i]!!.contains("picture")) {
                        val mediaObject = MediaObject(
                                dataResponse.linkDetail?.get(i),
                                TextUtil.setCapitalTitle(dataResponse.titlePic?.get(i), dataResponse.views?.get(i)),
                                dataResponse.urlPic?.get(i)
                        )
                        result.add(mediaObject)
                    }
                }
            }
        }
        // Menus are passed with every page, but the fragment reads them only on page 1.
        view?.showPictures(dataResponse.menus, result, page)
    }

    private fun handleError(page: Int, error: String?) {
        Log.e("dfp_log", "Error " + error)
        // The spinner is stopped only for page 1. errorServer then either shows the error panel or
        // rolls back the page.
        if (page == 1) view?.dismissLoading()
        view?.errorServer(page)
    }
}
