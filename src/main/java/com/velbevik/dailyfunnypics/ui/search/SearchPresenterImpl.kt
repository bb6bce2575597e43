package com.velbevik.dailyfunnypics.ui.search

import android.annotation.SuppressLint
import android.content.Context

import com.velbevik.dailyfunnypics.base.BasePresenter

class SearchPresenterImpl(context: Context?) : BasePresenter<SearchContract.SearchView>(context), SearchContract.SearchPresenter {


    /**
     * Keeps the last requested page so handleError can report it back to the view.
     */
    private var mPageLoadMore: Int = 1
    @SuppressLint("CheckResult")
    override fun requestSearch(keySearch: String, page: Int) {
        this.mPageLoadMore = page
        var keyRequest = keySearch
        keyRequest.replace(" ", "%20")
    }

    private fun handleError() {
        view?.errorServer(mPageLoadMore)
    }
}
