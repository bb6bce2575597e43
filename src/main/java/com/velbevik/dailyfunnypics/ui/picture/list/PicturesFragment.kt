/*
 * Shows a paged, pull-to-refresh list of pictures under a horizontal bar of category menus, with
 * data fetched through PicturesPresenterImpl. The fragment holds the current menu and page number.
 * Refresh, retry and menu taps reset the page to 1, while load-more increments it before
 * requesting. The presenter answers through showPictures, errorServer or showErrorConnect. Page 1
 * results replace the list, later pages are appended through the adapter, and a later page that
 * fails or comes back empty rolls mPage back by one so the next load-more asks for it again.
 */
package com.velbevik.dailyfunnypics.ui.picture.list

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.LinearLayoutManager
import android.view.View
import com.velbevik.dailyfunnypics.R
import com.velbevik.dailyfunnypics.base.BaseFragment
import com.velbevik.dailyfunnypics.base.BaseLoadMoreAdapter
import com.velbevik.dailyfunnypics.base.Define
import com.velbevik.dailyfunnypics.model.MediaObject
import com.velbevik.dailyfunnypics.model.PictureMenu
import com.velbevik.dailyfunnypics.ui.ListMenuAdapter
import com.velbevik.dailyfunnypics.ui.picture.detail.DetailPicActivity
import com.velbevik.dailyfunnypics.utils.ConnectUtil
import kotlinx.android.synthetic.main.fragment_pictures.*

class PicturesFragment : BaseFragment<PicturesPresenterImpl>(), PicturesContract.PicturesView, BaseLoadMoreAdapter.OnLoadMoreListener, SwipeRefreshLayout.OnRefreshListener {

    // Set once, from the second entry of the first-page menus with an all-pictures entry put in
    // front; once it is non-null, later page-1 loads do not rebuild the menu bar.
    private var mListPicMenu: ArrayList<PictureMenu.Menu>? = null
    var mMenu: PictureMenu.Menu? = null

    private var mPicsAdapter: PicturesAdapter? = null
    private var mListPics: ArrayList<MediaObject> = arrayListOf()
    // The page last requested. It starts at 1 and is decremented when a later page fails, comes
    // back empty or cannot be fetched while offline.
    var mPage = 1

    override fun getDefaultLayout(): Int = R.layout.fragment_pictures

    override fun initPresenter() {
        mPresenter = PicturesPresenterImpl(context)
        mPresenter?.attachView(this)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setData()
        mMenu = PictureMenu.Menu(Define.ALL_PICS, Define.ALL_PICS_LINK)
        // The first load uses the all-pictures menu. The request is posted so that it, and the
        // spinner shown by showLoading, run after the swipe layout is attached.
        mSwPicture.post { mPresenter?.requestPictures(mMenu, mPage) }
    }

    private fun setData() {
        mRcPictures!!.layoutManager = LinearLayoutManager(context)
        // The adapter shares mListPics, so a tapped position indexes the same list that is passed
        // to the detail screen.
        mPicsAdapter = PicturesAdapter(baseActivity!!, mListPics, mRcPictures, { pos ->
            val intent = Intent(context, DetailPicActivity::class.java)
            intent.putExtra(Define.MEDIA_OBJECT_EXTRA, mListPics[pos])
            startActivity(intent)
        })
        mPicsAdapter!!.setOnLoadMoreListener(this)
        mRcPictures!!.adapter = mPicsAdapter
        mSwPicture.setOnRefreshListener(this)

        // Retry always returns to the all-pictures menu at page 1 and hides the error panel.
        mTryAgainListPics.setOnClickListener {
            mPage = 1
            mMenu = PictureMenu.Menu(Define.ALL_PICS, Define.ALL_PICS_LINK)
            mSwPicture.post {
                mPresenter?.requestPictures(mMenu, mPage)
            }
            mLnErrorMsgListPics?.visibility = View.GONE
        }
    }

    override fun showLoading() {
        // The error handlers hide the swipe layout, so it is made visible again before spinning.
        if (mSwPicture.visibility == View.GONE)
            mSwPicture.visibility = View.VISIBLE
        mSwPicture?.isRefreshing = true
    }

    override fun dismissLoading() {
        mSwPicture?.isRefreshing = false
    }

    override fun onRefresh() {
        mPage = 1
        mSwPicture.post { mPresenter?.requestPictures(mMenu, mPage) }
    }

    override fun showPictures(menus: ArrayList<PictureMenu>?, pictures: ArrayList<MediaObject>, page: Int) {
        if (page == 1) {
            if (menus != null && menus.isNotEmpty()) {
                // menus[1] is read, so at least two entries are required. A null baseActivity
                // skips building the bar.
                if (menus.size > 1 && baseActivity != null && mListPicMenu == null) {
                    mListPicMenu = menus[1].listMenu
                    mListPicMenu?.add(0, PictureMenu.Menu(Define.ALL_PICS, Define.ALL_PICS_LINK))
                    mRcPictureMenu!!.layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
                    val adapter = ListMenuAdapter(baseActivity!!, mListPicMenu, { pos ->
                        mPage = 1
                        mMenu = mListPicMenu?.get(pos)
                        mPresenter?.requestPictures(mMenu, mPage)
                    })
                    mRcPictureMenu!!.adapter = adapter
                }
            }

            if (pictures.isNotEmpty()) {
                mListPics.clear()
                mListPics.addAll(pictures)
                mPicsAdapter?.notifyDataSetChanged()

                // Returns to the top, because a refresh or a new category replaces the whole list.
                mRcPictures.scrollToPosition(0)
            } else {
                errorServer(page)
            }
        } else {
            if (pictures.isNotEmpty()) {
                // Later pages are handed to the adapter after 200 ms rather than at once.
                Handler().postDelayed({
                    mPicsAdapter?.notifyLoadMore(pictures)
                }, 200)
            } else {
                Handler().postDelayed({
                    mPicsAdapter?.dismissLoadMore()
                    // Undoes the increment from onLoadMore. For example, an empty page 3 leaves
                    // mPage at 2, so the next load-more asks for page 3 again.
                    mPage -= 1
                }, 200)
            }
        }
    }

    override fun errorServer(page: Int) {
        if (page == 1) {
            mLnErrorMsgListPics?.visibility = View.VISIBLE
            mErrorMsgListPics?.text = resources.getString(R.string.error_connect_server)
            mSwPicture?.visibility = View.GONE
        } else {
            Handler().postDelayed({
                mPicsAdapter?.dismissLoadMore()
                mPage -= 1
            }, 200)
        }
    }

    override fun showErrorConnect() {
        mLnErrorMsgListPics?.visibility = View.VISIBLE
        mErrorMsgListPics?.text = resources.getString(R.string.error_connect)
        mSwPicture?.visibility = View.GONE
    }

    override fun onLoadMore() {
        // mPage is incremented before the connection check, so each failure path below has to
        // decrement it.
        mPage++
        if (!ConnectUtil.isConnected(context)) {
            // When offline, after 2 s the footer is removed, the page number is restored and a
            // dialog is shown.
            Handler().postDelayed({
                // Nothing is left to update once the user has left the screen.
                if (!isAdded) return@postDelayed
                mPicsAdapter?.dismissLoadMore()
                mPage -= 1
                showAlertDialog(resources.getString(R.string.error_connect))
            }, 2000)
        } else {
            mPresenter?.requestPictures(mMenu, mPage)
        }
    }
}
