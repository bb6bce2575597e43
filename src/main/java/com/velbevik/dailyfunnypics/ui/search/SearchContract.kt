/*
 * Ties the search screen to its presenter: a request carries a query and a page, and the answer
 * names the same page.
 */
package com.velbevik.dailyfunnypics.ui.search

import com.velbevik.dailyfunnypics.base.BaseView
import com.velbevik.dailyfunnypics.model.SearchResult

interface SearchContract {
    interface SearchView : BaseView {
        fun showListSearch(searchList: ArrayList<SearchResult>, page: Int)
        fun errorServer(page: Int)
    }

    interface SearchPresenter {
        fun requestSearch(keySearch: String, page: Int)
    }
}
