/*
 * Shows a paged, pull-to-refresh list of GIF media items with a horizontal category menu. Fetching
 * goes to the presenter, and results come back through the view callbacks. A page-1 result
 * replaces the list and builds the menu once; later pages append through the adapter's load-more
 * footer. mPage is shared state: refresh, the retry button and menu taps reset it to 1, onLoadMore
 * raises it, and offline, empty or failed later pages lower it again. The recycler's player is
 * paused on stop and released on destroy.
 */
package com.velbevik.dailyfunnypics.ui.gif

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.LinearLayoutManager
import android.util.Log
import android.view.View
import com.bumptech.glide.Glide
import com.bumptech.glide.RequestManager
import com.bumptech.glide.request.RequestOptions
import com.velbevik.dailyfunnypics.R
import com.velbevik.dailyfunnypics.base.BaseFragment
import com.velbevik.dailyfunnypics.base.BaseLoadMoreAdapter
import com.velbevik.dailyfunnypics.base.Define
import com.velbevik.dailyfunnypics.model.MediaObject
import com.velbevik.dailyfunnypics.model.PictureMenu
import com.velbevik.dailyfunnypics.ui.ListMenuAdapter
import com.velbevik.dailyfunnypics.ui.gif.detail.DetailGifActivity
import com.velbevik.dailyfunnypics.utils.ConnectUtil
import kotlinx.android.synthetic.main.fragment_gif.*

class GifFragment : BaseFragment<GifPresenterImpl>(), GifContract.PicturesView, BaseLoadMoreAdapter.OnLoadMoreListener,
        SwipeRefreshLayout.OnRefreshListener {
    override fun getDefaultLayout(): Int = R.layout.fragment_gif

    override fun initPresenter() {
        mPresenter = GifPresenterImpl(context)
        mPresenter?.attachView(this)
    }

    var mLayoutManager: LinearLayoutManager? = null
    var mPage = 1
    var mMenu: PictureMenu.Menu? = null
    private var mListGif: ArrayList<MediaObject> = ArrayList()
    private var mListGifMenu: ArrayList<PictureMenu.Menu>? = null
    private var mGifAdapter: GifAdapter? = null

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        mMenu = PictureMenu.Menu(Define.ALL_GIFS, Define.ALL_GIF_LINK)
        // Posted, so the first request runs after setData below has installed the adapter,
        // listeners and shared list.
        mSwGif.post { mPresenter?.requestGif(mMenu, mPage) }
        setData()
    }

    private fun setData() {
        mLayoutManager = LinearLayoutManager(baseActivity)
        mRcGif.layoutManager = mLayoutManager
        // A tap pauses the inline player first, then opens the detail screen with the tapped item
        // passed as a parcelable.
        mGifAdapter = GifAdapter(baseActivity!!, mListGif, mRcGif, initGlide()) { position ->
            if (mRcGif != null) {
                mRcGif.onPausePlayer()
            }
            startActivity(Intent(context, DetailGifActivity::class.java).apply {
                putExtras(Bundle().apply { putParcelable(Define.MEDIA_OBJECT_EXTRA, mListGif[position]) })
            })
        }
        mGifAdapter?.setOnLoadMoreListener(this)
        // The recycler and the adapter get the same mListGif instance, so the clear and addAll in
        // showGif are seen by both.
        mRcGif.setMediaObjects(mListGif)
        mRcGif.adapter = mGifAdapter
        mSwGif.setOnRefreshListener(this)
        // Retry goes back to page 1 of the all-GIFs menu and hides the error panel before the new
        // request runs.
        mTryAgainListGifs.setOnClickListener {
            Log.e("jdoecute", "xxxxxx")
            mPage = 1
            mMenu = PictureMenu.Menu(Define.ALL_GIFS, Define.ALL_GIF_LINK)
            mSwGif.post { mPresenter?.requestGif(mMenu, mPage) }
            mLnErrorMsgListGifs?.visibility = View.GONE
        }
    }

    private fun initGlide(): RequestManager {
        return Glide.with(this).setDefaultRequestOptions(RequestOptions())
    }

    override fun onRefresh() {
        mPage = 1
        mSwGif.post { mPresenter?.requestGif(mMenu, mPage) }
    }

    override fun onLoadMore() {
        // The page is raised before the connectivity check. When offline, the delayed block
        // dismisses the footer and steps back, so the next scroll asks for the same page again (2
        // → 1 → 2).
        mPage++
        if (!ConnectUtil.isConnected(context)) {
            Handler().postDelayed({
                // Nothing is left to update once the user has left the screen.
                if (!isAdded) return@postDelayed
                mGifAdapter?.dismissLoadMore()
                mPage--
                showAlertDialog(resources.getString(R.string.error_connect))
            }, 2000)
        } else
            mPresenter?.requestGif(mMenu, mPage)
    }

    // The layout may have been hidden by errorServer or showErrorConnect, so it is made visible
    // again before spinning.
    override fun showLoading() {
        if (mSwGif.visibility == View.GONE)
            mSwGif.visibility = View.VISIBLE
        mSwGif?.isRefreshing = true
    }

    override fun dismissLoading() {
        mSwGif?.isRefreshing = false
    }

    override fun showGif(menus: ArrayList<PictureMenu>?, pictures: ArrayList<MediaObject>, page: Int) {
        if (page == 1) {
            // The size > 1 check guards menus[1]. The null check means the menu is built only from
            // the first page-1 result.
            if (menus != null && menus.isNotEmpty() && menus.size > 1 && baseActivity != null && mListGifMenu == null) {
                mListGifMenu = menus[1].listMenu
                // The list from the presenter is edited in place: its first entry is replaced by
                // the all-GIFs entry.
                mListGifMenu?.removeAt(0)
                mListGifMenu?.add(0, PictureMenu.Menu(Define.ALL_GIFS, Define.ALL_GIF_LINK))
                mRcGifMenu.layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
                // A menu tap restarts paging at 1 for the chosen category.
                val listMenuAdapter = ListMenuAdapter(baseActivity!!, mListGifMenu) {
                    mPage = 1
                    mMenu = mListGifMenu?.get(it)
                    mPresenter?.requestGif(mMenu, mPage)
                }
                mRcGifMenu.adapter = listMenuAdapter
            }
            // An empty first page is shown as a server error, not as an empty list.
            if (pictures.isNotEmpty()) {
                mListGif.clear()
                mListGif.addAll(pictures)
                mGifAdapter?.notifyDataSetChanged()
                mRcGif.scrollToPosition(0)
            } else {
                errorServer(page)
            }
        } else {
            if (pictures.isNotEmpty()) {
                // A later page is appended after 200 ms. An empty page instead dismisses the
                // footer and rolls mPage back by one.
                Handler().postDelayed({ mGifAdapter?.notifyLoadMore(pictures) }, 200)
            } else {
                Handler().postDelayed({
                    mGifAdapter?.dismissLoadMore()
                    mPage--
                }, 200)
            }
        }
    }

    // Page 1 failures show the error panel and hide the list layout. Later pages only drop the
    // footer and undo the page increment.
    override fun errorServer(page: Int) {
        if (page == 1) {
            mLnErrorMsgListGifs?.visibility = View.VISIBLE
            mErrorMsgListGifs?.text = resources.getString(R.string.error_connect_server)
            mSwGif?.visibility = View.GONE
        } else {
            Handler().postDelayed({
                mGifAdapter?.dismissLoadMore()
                mPage--
            }, 200)
        }
    }

    override fun showErrorConnect() {
        mLnErrorMsgListGifs?.visibility = View.VISIBLE
        mErrorMsgListGifs?.text = resources.getString(R.string.error_connect)
        mSwGif?.visibility = View.GONE
    }

    override fun onStop() {
        // The video is paused before super.onStop, while the recycler still exists.
        if (mRcGif != null)
            mRcGif.pauseVideoInBackground()
        super.onStop()
        Log.e("jdoe", "on stop")
    }

    override fun onDestroy() {
        // The player is released here so it does not outlive the fragment.
        if (mRcGif != null)
            mRcGif.releasePlayer()
        super.onDestroy()
        Log.e("jdoe", "on destroy")
    }
}
