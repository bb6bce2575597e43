/*
 * Builds the site's search URL for a query and page, fetches it on the IO scheduler and delivers
 * the outcome on the main thread. Parallel arrays in the response are zipped into SearchResult
 * entries. The page number is passed back to the view, which decides whether to replace or append.
 */
package com.velbevik.dailyfunnypics.ui.search

import android.annotation.SuppressLint
import android.content.Context

import com.velbevik.dailyfunnypics.base.BasePresenter
import com.velbevik.dailyfunnypics.base.Define
import com.velbevik.dailyfunnypics.model.SearchResult
import com.velbevik.dailyfunnypics.service.core.ApiContent
import com.velbevik.dailyfunnypics.service.response.PicturesResponse
import com.velbevik.dailyfunnypics.utils.TextUtil
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class SearchPresenterImpl(context: Context?) : BasePresenter<SearchContract.SearchView>(context), SearchContract.SearchPresenter {


    /**
     * Page of the latest requestSearch call, reported to the view on error.
     */
    private var mPageLoadMore: Int = 1
    @SuppressLint("CheckResult")
    override fun requestSearch(keySearch: String, page: Int) {
        this.mPageLoadMore = page
        // Only spaces are encoded, so "funny cat" becomes "funny%20cat".
        val keyRequest = keySearch.replace(" ", "%20")
        var url = Define.BASE_DAILY_HAHA_URL + "/search/?q=" + keyRequest
        // Page 1 carries no page parameter, while page 3 appends "&page=3".
        if (page > 1) url += "&page=$page"
        // The site answers a search with a grid like a list page.
        ApiContent.getService()
                .getPictures(url)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe({ response -> handleResponse(response, page) }, { handleError() })
    }

    /**
     * The length of linkDetail sets the number of results, and the title, views and image URL are
     * read at the same index. A null linkDetail produces an empty list, which still goes to the
     * view.
     */
    private fun handleResponse(dataResponse: PicturesResponse, page: Int) {
        val list = ArrayList<SearchResult>()
        dataResponse.linkDetail?.let {
            for (i in 0 until it.size) {
                list.add(SearchResult(it[i], TextUtil.setCapitalTitle(dataResponse.titlePic?.get(i), dataResponse.views?.get(i)), dataResponse.urlPic?.get(i)))
            }
        }
        view?.showListSearch(list, page)
    }

    /**
     * Reports the stored page so that the view can tell a first-page failure from a load-more
     * failure.
     */
    private fun handleError() {
        view?.errorServer(mPageLoadMore)
    }
}
