/*
 * Shows search results for a query in a two-column grid, starting with the query passed in the
 * launching intent and restarting whenever a new query is submitted from the toolbar search view.
 * The activity holds the query and the page number, and hands both to the presenter, which answers
 * through showListSearch or errorServer with the page it was asked for. Page 1 replaces the whole
 * list. Later pages are appended through the adapter's load-more mechanism. Whenever a later page
 * fails, comes back empty or cannot be sent for lack of a connection, the page counter is stepped
 * back, so the next scroll asks for the same page again.
 */
package com.velbevik.dailyfunnypics.ui.search

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.support.v7.widget.DefaultItemAnimator
import android.support.v7.widget.GridLayoutManager
import android.view.Menu
import android.view.View

import com.velbevik.dailyfunnypics.R
import com.velbevik.dailyfunnypics.base.BaseActivity
import com.velbevik.dailyfunnypics.base.BaseLoadMoreAdapter
import com.velbevik.dailyfunnypics.base.Define
import com.velbevik.dailyfunnypics.model.MediaObject
import com.velbevik.dailyfunnypics.model.SearchResult
import com.velbevik.dailyfunnypics.ui.gif.detail.DetailGifActivity
import com.velbevik.dailyfunnypics.utils.ConnectUtil
import com.miguelcatalan.materialsearchview.MaterialSearchView
import kotlinx.android.synthetic.main.activity_search.*

class SearchActivity : BaseActivity<SearchPresenterImpl>(), SearchContract.SearchView, BaseLoadMoreAdapter.OnLoadMoreListener {
    // Replaced by initUI on every new query, while mListData stays the same instance.
    private var mAdapter: SearchAdapter? = null
    // Shared with the adapter by reference, so page-1 results are swapped in place rather than by
    // assigning a new list.
    private val mListData = ArrayList<SearchResult>()

    // Sent with every request, load-more included, and also shown as the toolbar title.
    var mSearchKey = ""
    // Starts at 1. onLoadMore raises it before requesting, and each failure path for a later page
    // lowers it back.
    var mPageLoadMore = 1
    // Attaching the activity as the view is what routes the presenter's callbacks to
    // showListSearch and errorServer.
    override fun initPresenter() {
        mPresenter = SearchPresenterImpl(this)
        mPresenter?.attachView(this)
    }

    override fun getDefaultLayout() = R.layout.activity_search

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // This must run before setToolBar, which copies mSearchKey into the title.
        mSearchKey = intent.extras.getString(Define.SEARCH_EXTRA)
        setToolBar()
        initUI()
        showBannerAds()
        // Offline, no request is sent and the error panel replaces the grid; the try-again button
        // set up in initUI can start the search later.
        if (ConnectUtil.isConnected(this)) {
            mPresenter?.requestSearch(mSearchKey, mPageLoadMore)
            showLoading()
        } else {
            showErrorConnect()
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_toolbar, menu)
        val item = menu.findItem(R.id.action_search)
        // Binding the menu item lets the toolbar search icon open the search view.
        mSearchViewSearch.setMenuItem(item)
        return true
    }

    private fun setToolBar() {
        setSupportActionBar(mToolBarSearch)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.setDisplayShowHomeEnabled(true)
        mToolBarSearch.setTitleTextColor(Color.WHITE)
        supportActionBar!!.setDisplayShowTitleEnabled(true)
        supportActionBar!!.title = mSearchKey
        mSearchViewSearch.setOnQueryTextListener(object : MaterialSearchView.OnQueryTextListener {
            override fun onQueryTextSubmit(query: String?): Boolean {
                runOnUiThread {
                    // A fresh adapter over the same list, together with the page reset to 1, makes
                    // the coming response replace the old results.
                    initUI()
                    mSearchKey = query!!
                    supportActionBar!!.title = mSearchKey
                    mPageLoadMore = 1
                    if (ConnectUtil.isConnected(this@SearchActivity)) {
                        // Clears an error panel left behind by an earlier failed search.
                        mRlErrorMsgSearch?.visibility = View.GONE
                        mPresenter?.requestSearch(mSearchKey, mPageLoadMore)
                        showLoading()
                    } else {
                        showErrorConnect()
                    }
                }
                return false
            }

            override fun onQueryTextChange(newText: String?): Boolean {
                return false
            }
        })
        mSearchViewSearch.setOnSearchViewListener(object : MaterialSearchView.SearchViewListener {
            override fun onSearchViewShown() {
            }

            override fun onSearchViewClosed() {

            }
        })
    }

    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        return true
    }


    internal fun initUI() {
        // Builds a new grid and adapter each time; the tap callback indexes mListData by the
        // position the adapter reports.
        mRcSearch!!.layoutManager = GridLayoutManager(this, 2)
        mRcSearch!!.itemAnimator = DefaultItemAnimator()
        mAdapter = SearchAdapter(this, mListData, mRcSearch) { position ->
            // The GIF detail screen shows a GIF page's video and a picture page's picture.
            val result = mListData[position]
            startActivity(Intent(this, DetailGifActivity::class.java)
                    .putExtra(Define.MEDIA_OBJECT_EXTRA, MediaObject(result.linkDetail, result.title, result.url)))
        }
        mAdapter!!.setOnLoadMoreListener(this)
        mRcSearch!!.adapter = mAdapter
        // Try again always restarts from page 1.
        mTryAgainSearch.setOnClickListener {
            mPageLoadMore = 1
            if (ConnectUtil.isConnected(this)) {
                mPresenter?.requestSearch(mSearchKey, mPageLoadMore)
                mRlErrorMsgSearch?.visibility = View.GONE
                showLoading()
            } else {
                showErrorConnect()
            }

        }
    }

    // Raising the counter first means the request after page 1 is shown goes out for page 2.
    // Offline, the footer is removed after 2 seconds and the counter is restored to 1 before the
    // alert.
    override fun onLoadMore() {
        ++mPageLoadMore
        if (!ConnectUtil.isConnected(this)) {
            Handler().postDelayed({
                mAdapter?.dismissLoadMore()
                --mPageLoadMore
                showAlertDialog(resources.getString(R.string.error_connect))
            }, 2000L)
        } else {
            mPresenter?.requestSearch(mSearchKey, mPageLoadMore)
        }
    }

    // Page 1 swaps the list contents, reveals the grid and scrolls to the top. Later pages are
    // handed to the adapter after 200 ms. An empty later page ends the footer and rolls the
    // counter back.
    override fun showListSearch(searchList: ArrayList<SearchResult>, page: Int) {
        if (page == 1) {
            mListData.clear()
            mListData.addAll(searchList)
            mAdapter?.notifyDataSetChanged()
            mRcSearch?.visibility = View.VISIBLE
            dismissLoading()
            mRcSearch.scrollToPosition(0)
        } else {
            if (!searchList.isEmpty()) {
                Handler().postDelayed({
                    mAdapter?.notifyLoadMore(searchList)
                }, 200L)
            } else {
                Handler().postDelayed({
                    mAdapter?.dismissLoadMore()
                    --mPageLoadMore
                }, 200L)
            }
        }
    }


    // A page-1 failure shows the no-result message in place of the grid. A later-page failure only
    // removes the footer and rolls the counter back.
    override fun errorServer(page: Int) {
        if (page == 1) {
            mRlErrorMsgSearch?.visibility = View.VISIBLE
            mErrorMsgSearch?.text = resources.getString(R.string.search_no_result)
            mRcSearch?.visibility = View.GONE
            dismissLoading()
        } else {
            Handler().postDelayed({
                mAdapter?.dismissLoadMore()
                --mPageLoadMore
            }, 200)
        }
    }

    // Hides the grid so that only the connection message is visible.
    override fun showErrorConnect() {
        mRlErrorMsgSearch?.visibility = View.VISIBLE
        mErrorMsgSearch?.text = resources.getString(R.string.error_connect)
        mRcSearch?.visibility = View.GONE
    }

    private fun showBannerAds() {

    }
}
