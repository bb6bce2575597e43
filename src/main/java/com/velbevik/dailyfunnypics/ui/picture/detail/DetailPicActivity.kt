/*
 * Shows one picture full size with its title, then loads its detail page to refresh the image and
 * fill two horizontal lists of related and popular items. onCreate reads the MediaObject from the
 * intent extras, shows its title and image at once, starts the detail request and loads a banner
 * ad. Tapping an item in either list calls requestDetailPics with that item's link, so this same
 * screen is refilled and scrolled to the top rather than a new one opened. Each request is held in
 * mRequests until onDestroy.
 */
package com.velbevik.dailyfunnypics.ui.picture.detail

import android.annotation.SuppressLint
import android.content.DialogInterface
import android.graphics.Color
import android.graphics.drawable.Animatable
import android.os.Bundle
import android.support.v4.widget.NestedScrollView
import android.support.v7.app.AlertDialog
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.Log
import android.view.View

import com.facebook.drawee.backends.pipeline.Fresco
import com.facebook.drawee.controller.BaseControllerListener
import com.facebook.imagepipeline.image.ImageInfo
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.velbevik.dailyfunnypics.R
import com.velbevik.dailyfunnypics.base.BaseActivity
import com.velbevik.dailyfunnypics.base.BasePresenter
import com.velbevik.dailyfunnypics.base.Define
import com.velbevik.dailyfunnypics.model.MediaObject
import com.velbevik.dailyfunnypics.service.core.ApiContent
import com.velbevik.dailyfunnypics.service.response.DetailResponse
import com.velbevik.dailyfunnypics.utils.ConnectUtil
import com.velbevik.dailyfunnypics.utils.TextUtil

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.activity_detail_pic.*

class DetailPicActivity : BaseActivity<BasePresenter<*>>() {
    // Absolute link of the latest detail request, overwritten on each call to requestDetailPics,
    // including taps on list items, and used by both retry dialogs.
    private var mLinkDetail: String? = null
    // Set to null when the intent has no extras, in which case the title, image and link passed on
    // in onCreate are all null.
    private var mMediaObject: MediaObject? = null
    private val mRequests = CompositeDisposable()
    override fun getDefaultLayout(): Int {
        return R.layout.activity_detail_pic
    }

    override fun initPresenter() {
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val bundle = intent?.extras
        bundle?.let {
            mMediaObject = it.getParcelable(Define.MEDIA_OBJECT_EXTRA)
        }
        setToolBar()
        // The passed item's title and image are shown before the network call, so the screen has
        // content while the detail page loads.
        setData(mMediaObject?.title, mMediaObject?.url)
        requestDetailPics(mMediaObject?.linkDetail)
        showBannerAds()
    }

    private fun setToolBar() {
        setSupportActionBar(mToolBarDetailPic)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.setDisplayShowHomeEnabled(true)
        mToolBarDetailPic.setTitleTextColor(Color.WHITE)
        supportActionBar!!.setDisplayShowTitleEnabled(true)
    }

    private fun showBannerAds() {
        val adRequest = AdRequest.Builder().build()
        mBannerDetailPic.loadAd(adRequest)
        mBannerDetailPic.adListener = object : AdListener() {
            override fun onAdFailedToLoad(errorCode: Int) {
                super.onAdFailedToLoad(errorCode)
                // On failure the banner's container is set to GONE so it takes no space; it is set
                // VISIBLE only once an ad has loaded.
                mLnBannerDetailPic.visibility = View.GONE
            }

            override fun onAdLoaded() {
                mLnBannerDetailPic.visibility = View.VISIBLE
            }
        }
    }

    private fun setData(title: String?, urlImage: String?) {
        mDetailPicTitle.text = TextUtil.setCapitalTitle(title, null)
        var image = urlImage
        if (urlImage != null) {
            if (!urlImage.contains(Define.BASE_DAILY_HAHA_URL)) {
                image = Define.BASE_DAILY_HAHA_URL + urlImage
            }
        }
        // Dropping the "_th" suffix turns the thumbnail link into the full-size image
        if (image != null) {
            if (image.contains(Define.LOW_IMAGE_KEY)) {
                // Only a "_th" right before the final extension is removed, for example
                // "a/b_th.jpg" becomes "a/b.jpg", while a "_th" elsewhere in the path stays.
                image = image.replace(Regex("_th(\\.\\w+)$"), "$1")
            }
        }
        Log.e("detaillog   ", "xxxx:  $urlImage")
        val draweeController = Fresco.newDraweeControllerBuilder()
                .setUri(image)
                .setControllerListener(object : BaseControllerListener<ImageInfo>() {
                    override fun onFinalImageSet(id: String?, imageInfo: ImageInfo?, animatable: Animatable?) {
                        imageInfo?.let {
                            mDetailPic.layoutParams.width = RecyclerView.LayoutParams.MATCH_PARENT
                            mDetailPic.layoutParams.height = RecyclerView.LayoutParams.WRAP_CONTENT
                            // Width fills the parent and height follows the loaded image's ratio:
                            // a 600x300 image gives 2.0, so the view's height becomes half its
                            // width.
                            mDetailPic.aspectRatio = imageInfo.width.toFloat() / imageInfo.height
                        }

                    }

                    override fun onFailure(id: String?, throwable: Throwable?) {

                    }
                })
                .build()
        mDetailPic.controller = draweeController

    }

    @SuppressLint("CheckResult")
    private fun requestDetailPics(linkDetail: String?) {
        // The link is stored before the connectivity check, so the no-connection dialog can retry
        // it even though no request was sent.
        this.mLinkDetail = linkDetail
        if (mLinkDetail != null) {
            if (!mLinkDetail!!.contains(Define.BASE_DAILY_HAHA_URL)) {
                mLinkDetail = Define.BASE_DAILY_HAHA_URL + mLinkDetail
            }
        }
        if (ConnectUtil.isConnected(this)) {
            showLoading()
            mRequests.add(ApiContent.getService()
                    .getDetail(mLinkDetail)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io())
                    .subscribe({ response -> showData(response) }, { errorServer() }))
        } else {
            showErrorConnect()
        }
    }

    private fun showData(response: DetailResponse) {
        dismissLoading()
        // The user may still be scrolled down after tapping a related or popular item, which
        // reuses this screen, so the view is reset to the top.
        mScrollDetailPic.fullScroll(NestedScrollView.FOCUS_UP)
        mScrollDetailPic.scrollTo(0, 0)
        setData(response.titlePic, response.urlPic)
        mRcRelatedPics.layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        // New layout managers and adapters are built for each response, replacing the previous
        // item's lists.
        val relatedAdapter = MoreContentAdapter(this, response.relatedList) { position ->
            val link = response.relatedList?.get(position)?.linkDetail
            requestDetailPics(link)
        }
        mRcRelatedPics.setHasFixedSize(true)
        // Nested scrolling is turned off for the horizontal lists so they don't interfere with
        // vertical scrolling of the enclosing NestedScrollView.
        mRcRelatedPics.isNestedScrollingEnabled = false
        mRcRelatedPics.adapter = relatedAdapter
        mRcPopularPics.layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        val popularAdapter = MoreContentAdapter(this, response.popularList) { position ->
            val link = response.popularList?.get(position)?.linkDetail
            requestDetailPics(link)
        }
        mRcPopularPics.setHasFixedSize(true)
        mRcPopularPics.isNestedScrollingEnabled = false
        mRcPopularPics.adapter = popularAdapter

    }

    override fun onSupportNavigateUp(): Boolean {
        // The up arrow acts as back, and because list taps reuse this activity, items opened from
        // the lists are not stacked behind it.
        onBackPressed()
        return true
    }

    private fun errorServer() {
        dismissLoading()
        // "Try again" reissues the request with the link requested last, which may be a related or
        // popular item's.
        val listener = DialogInterface.OnClickListener { _, _ -> requestDetailPics(mLinkDetail) }
        AlertDialog.Builder(this)
                .setMessage(resources.getString(R.string.error_connect_server))
                .setNegativeButton("Exit", null)
                .setPositiveButton("Try again", listener)
                .show()
    }

    override fun showErrorConnect() {
        // Retries like errorServer but shows the no-connection message and skips dismissLoading,
        // since requestDetailPics shows no loading on this path.
        val listener = DialogInterface.OnClickListener { _, _ -> requestDetailPics(mLinkDetail) }
        AlertDialog.Builder(this)
                .setMessage(resources.getString(R.string.error_connect))
                .setNegativeButton("Exit", null)
                .setPositiveButton("Try again", listener)
                .show()
    }

    // A request still running is disposed, so its answer never reaches this screen.
    override fun onDestroy() {
        mRequests.dispose()
        super.onDestroy()
    }
}
