/*
 * Shows one item in detail: the item passed in the intent is fetched from the API and shown as a
 * looping video clip played by an ExoPlayer or, when the response has no gif URL, as a still
 * picture loaded by Fresco. onCreate builds the toolbar and the player before the first request.
 * requestDetailGif hands its response to showData, which fills the title, media and two horizontal
 * lists, and tapping a list item requests that item on this same activity. The player view is not
 * part of the layout: it is added to mFlDetailGif when playback is ready and removed by
 * removeVideoView, with isVideoViewAdded tracking which is the case. onStop detaches the view, and
 * onDestroy disposes requests and releases the player.
 */
package com.velbevik.dailyfunnypics.ui.gif.detail

import android.annotation.SuppressLint
import android.content.DialogInterface
import android.graphics.Color
import android.graphics.drawable.Animatable
import android.net.Uri
import android.os.Bundle
import android.support.v4.widget.NestedScrollView
import android.support.v7.app.AlertDialog
import android.support.v7.widget.LinearLayoutManager
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

import com.facebook.drawee.backends.pipeline.Fresco
import com.facebook.drawee.controller.BaseControllerListener
import com.facebook.drawee.view.SimpleDraweeView
import com.facebook.imagepipeline.image.ImageInfo
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.Timeline
import com.google.android.exoplayer2.source.ProgressiveMediaSource
import com.google.android.exoplayer2.source.MediaSource
import com.google.android.exoplayer2.source.TrackGroupArray
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector
import com.google.android.exoplayer2.trackselection.TrackSelectionArray
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout
import com.google.android.exoplayer2.ui.PlayerView
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory
import com.google.android.exoplayer2.util.Util
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.velbevik.dailyfunnypics.R
import com.velbevik.dailyfunnypics.base.BaseActivity
import com.velbevik.dailyfunnypics.base.BasePresenter
import com.velbevik.dailyfunnypics.base.Define
import com.velbevik.dailyfunnypics.model.MediaObject
import com.velbevik.dailyfunnypics.service.core.ApiContent
import com.velbevik.dailyfunnypics.service.response.DetailResponse
import com.velbevik.dailyfunnypics.ui.picture.detail.MoreContentAdapter
import com.velbevik.dailyfunnypics.utils.ConnectUtil
import com.velbevik.dailyfunnypics.utils.TextUtil

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.activity_detail_gif.*

class DetailGifActivity : BaseActivity<BasePresenter<*>>() {
    // Item read from the intent extras; only its linkDetail is used, for the first request.
    private var mMediaObject: MediaObject? = null
    // Created once in setVideoView and reused for every item loaded on this screen; null after
    // onDestroy.
    private var mVideoPlayerGif: SimpleExoPlayer? = null
    // Last source built in setData; the play button prepares it again, and it stays null until a
    // gif URL has been loaded.
    private var videoSource: MediaSource? = null
    // Passed to Util.getUserAgent to form the user agent of the video HTTP requests.
    private val AppName = "Android ExoPlayer"
    // Built in code, not inflated, and moved in and out of mFlDetailGif as clips change.
    private var videoSurfaceView: PlayerView? = null
    // True while the player view is a child of mFlDetailGif; it stops the READY handler from
    // adding the view a second time, which Android rejects for a view that already has a parent.
    private var isVideoViewAdded: Boolean = false
    // The link as it was passed in, before the base URL prefix; both retry dialogs send it again.
    private var mLinkDetail: String? = null
    // Holds each detail request so onDestroy can dispose of all of them at once.
    private val mRequests = CompositeDisposable()

    override fun initPresenter() {
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mMediaObject = intent?.extras?.getParcelable<MediaObject>(Define.MEDIA_OBJECT_EXTRA)
        setToolBar()
        // The player and its state listener exist before the request, so the response finds them
        // ready; missing extras give a null link here.
        setVideoView()
        requestDetailGif(mMediaObject?.linkDetail)
        showBannerAds()
    }

    override fun getDefaultLayout(): Int {
        return R.layout.activity_detail_gif
    }

    private fun setToolBar() {
        setSupportActionBar(mToolBarDetailGif)
        // The non-null assertions hold because setSupportActionBar has just installed the toolbar
        // as the action bar.
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.setDisplayShowHomeEnabled(true)
        mToolBarDetailGif.setTitleTextColor(Color.WHITE)
        supportActionBar!!.setDisplayShowTitleEnabled(true)
    }

    private fun showBannerAds() {
        val adRequest = AdRequest.Builder().build()
        mBannerDetailGif.loadAd(adRequest)
        // The banner container is hidden when the ad fails and shown once an ad loads.
        mBannerDetailGif.adListener = object : AdListener() {
            override fun onAdFailedToLoad(errorCode: Int) {
                super.onAdFailedToLoad(errorCode)
                mLnBannerDetailGif.visibility = View.GONE
            }

            override fun onAdLoaded() {
                mLnBannerDetailGif.visibility = View.VISIBLE
            }
        }

    }

    // Chooses the media by the response: a non-null urlGif plays video, otherwise a non-null
    // urlPic shows a picture, and with both null only the title is set.
    private fun setData(title: String?, urlGif: String?, urlPic: String?) {
        mDetailGifTitle.text = TextUtil.setCapitalTitle(title, null)
        urlGif?.let {
            var urlVideoGif = urlGif
            mDetailPicInGif.visibility = View.GONE
            mFlDetailGif.visibility = View.VISIBLE
            // Relative paths get the base URL in front, e.g. "/gif/1.mp4" becomes the base
            // followed by "/gif/1.mp4"; a URL already containing the base is kept.
            if (!urlGif.contains(Define.BASE_DAILY_HAHA_URL)) {
                urlVideoGif = Define.BASE_DAILY_HAHA_URL + urlGif
            }
            // The previous clip's view is hidden and detached first. removeVideoView also stops
            // and resets the player and shows the play button, and the view comes back once the
            // new clip reaches READY.
            videoSurfaceView?.let {
                it.visibility = View.GONE
            }
            removeVideoView(videoSurfaceView)
            val dataSourceFactory = DefaultDataSourceFactory(
                    this,
                    Util.getUserAgent(this, AppName)
            )
            Log.e("devvip","xx  $urlVideoGif")
            // A progressive source reads the clip as a single file over HTTP.
            videoSource = ProgressiveMediaSource.Factory(dataSourceFactory).createMediaSource(MediaItem.fromUri(urlVideoGif))
            mVideoPlayerGif?.prepare(videoSource)
            // Playback starts by itself once buffering is done; the state changes are handled by
            // the listener set in setVideoView.
            mVideoPlayerGif?.playWhenReady = true


        } ?: urlPic?.let {
            // The picture branch hides the video frame and applies the same base URL prefix rule.
            mDetailPicInGif.visibility = View.VISIBLE
            mFlDetailGif.visibility = View.GONE
            var picUrl = it
            if (!it.contains(Define.BASE_DAILY_HAHA_URL)) {
                picUrl = Define.BASE_DAILY_HAHA_URL + it
            }
            // Only the "_th" right before the extension is dropped, e.g. ".../cat_th.jpg" becomes
            // ".../cat.jpg".
            if (picUrl.contains(Define.LOW_IMAGE_KEY)) {
                picUrl = picUrl.replace(Regex("_th(\\.\\w+)$"), "$1")
            }
            Log.e("devca   ","xxxx:  $picUrl")
            val controllerListener = object : BaseControllerListener<ImageInfo>() {
                override fun onFailure(id: String?, throwable: Throwable?) {

                }

                // Sizes the view to the image: the width fills the parent and the height follows
                // the ratio, e.g. an 800x400 image gives 2.0, so a 1080 px wide view becomes 540
                // px tall.
                override fun onFinalImageSet(id: String?, imageInfo: ImageInfo?, animatable: Animatable?) {
                    // Without image info the view keeps its current size; failures are ignored
                    // too.
                    if (imageInfo == null) {
                        return
                    }
                    findViewById<SimpleDraweeView>(R.id.mDetailPicInGif).layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT
                    findViewById<SimpleDraweeView>(R.id.mDetailPicInGif).layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
                    findViewById<SimpleDraweeView>(R.id.mDetailPicInGif).setAspectRatio(imageInfo.width.toFloat() / imageInfo.height)
                }

            }
            val controller = Fresco.newDraweeControllerBuilder()
                    .setUri(picUrl)
                    .setControllerListener(controllerListener)
                    .build()
            mDetailPicInGif.controller = controller
        }

    }

    private fun setVideoView() {
        videoSurfaceView = PlayerView(this)
        val videoTrackSelectionFactory = AdaptiveTrackSelection.Factory()
        val trackSelector = DefaultTrackSelector(this, videoTrackSelectionFactory)
        mVideoPlayerGif = SimpleExoPlayer.Builder(this).setTrackSelector(trackSelector).build()
        // Zoom fills the frame and crops the video, and with no controller only the mPlayGifDetail
        // button controls playback.
        videoSurfaceView?.resizeMode = AspectRatioFrameLayout.RESIZE_MODE_ZOOM
        videoSurfaceView?.useController = false
        mVideoPlayerGif?.addListener(object : Player.EventListener {
            override fun onTracksChanged(trackGroups: TrackGroupArray?, trackSelections: TrackSelectionArray?) {
            }

            override fun onTimelineChanged(timeline: Timeline?, manifest: Any?, reason: Int) {
            }

            override fun onLoadingChanged(isLoading: Boolean) {
            }

            override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {
                when (playbackState) {
                    // Ready hides the progress view and, the first time for this clip, attaches
                    // the player view and sizes the frame, now that the video format is known.
                    Player.STATE_READY -> {
                        Log.e(TAG, "onPlayerStateChanged: Ready to play.")
                        if (findViewById<FrameLayout>(R.id.mPbDetailGif) != null) {
                            findViewById<FrameLayout>(R.id.mPbDetailGif).visibility = View.GONE
                        }
                        if (!isVideoViewAdded) {
                            addVideoView()
                            val frameLayout = findViewById<FrameLayout>(R.id.mFlDetailGif)
                            applyAspectRatio(frameLayout, mVideoPlayerGif)
                        }
                    }
                    // While buffering, the progress view shows and the play button is hidden.
                    Player.STATE_BUFFERING -> {
                        Log.e(TAG, "onPlayerStateChanged: Buffering video.")
                        if (findViewById<FrameLayout>(R.id.mPbDetailGif) != null) {
                            findViewById<FrameLayout>(R.id.mPbDetailGif).visibility = View.VISIBLE
                        }

                        if (findViewById<FrameLayout>(R.id.mPlayGifDetail) != null) {
                            findViewById<FrameLayout>(R.id.mPlayGifDetail).visibility = View.GONE
                        }

                    }
                    Player.STATE_IDLE -> {
                        Log.d(TAG, "onPlayerStateChanged: Video idle.")
                    }
                    Player.STATE_ENDED -> {
                        Log.d(TAG, "onPlayerStateChanged: Video ended.")
                        // Seeking back to 0 with playWhenReady still true starts the clip again,
                        // so it loops like a gif.
                        mVideoPlayerGif?.seekTo(0)
                    }
                }
            }



        })

        videoSurfaceView?.setPlayer(mVideoPlayerGif)
        // After a reset stop, the player holds no media, so the button prepares the last source
        // again before playing.
        mPlayGifDetail.setOnClickListener {
            mVideoPlayerGif?.prepare(videoSource)
            mVideoPlayerGif?.playWhenReady = true
        }
    }

    // The flag is set here so later READY events for the same clip skip adding the view.
    private fun addVideoView() {
        mFlDetailGif?.addView(videoSurfaceView)
        isVideoViewAdded = true
        videoSurfaceView?.requestFocus()
        videoSurfaceView?.visibility = View.VISIBLE
        videoSurfaceView?.alpha = 1f
    }

    // Does nothing when the view has no parent. Otherwise it resets the frame height that
    // applyAspectRatio set, detaches the view, shows the play button and stops the player with a
    // reset.
    private fun removeVideoView(videoView: PlayerView?) {
        val parent = videoView?.parent as? ViewGroup
        if(parent != null){
            parent.layoutParams?.height = ViewGroup.LayoutParams.WRAP_CONTENT
            parent.requestLayout()
            val indexvideo = parent.indexOfChild(videoView)
            if (indexvideo >= 0) {
                parent.removeViewAt(indexvideo)
                isVideoViewAdded = false
                findViewById<FrameLayout>(R.id.mPlayGifDetail).visibility = View.VISIBLE
                mVideoPlayerGif?.stop(true)
            }
        }

    }

    // Height is measured width divided by width/height, e.g. a 640x360 clip (ratio about 1.778) in
    // a 1080 px frame gives 607.5, rounded to 608. It needs a non-null video format and a measured
    // container.
    private fun applyAspectRatio(container: FrameLayout, exoPlayer: SimpleExoPlayer?) {
        val videoFormat = exoPlayer?.videoFormat
        val videoAspectRatio =
                videoFormat!!.width.toFloat() / exoPlayer!!.videoFormat!!.height
        val height_ratio = container.measuredWidth / videoAspectRatio

        container.layoutParams.height = Math.round(height_ratio)
        container.requestLayout()
    }


    // Keeps the raw link for retries, then prefixes the base URL the same way setData does; a null
    // link stays null.
    @SuppressLint("CheckResult")
    private fun requestDetailGif(linkDetail: String?) {
        mLinkDetail = linkDetail
        var linkDetail = linkDetail
        if (linkDetail != null && !linkDetail.contains(Define.BASE_DAILY_HAHA_URL)) {
            linkDetail = Define.BASE_DAILY_HAHA_URL + linkDetail
        }
        // When offline, no request is made and the connection dialog is shown instead.
        if (ConnectUtil.isConnected(this)) {
            showLoading()
            mRequests.add(ApiContent.getService()
                    .getDetail(linkDetail)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io())
                    .subscribe(Consumer<DetailResponse> { response ->
                        showData(response)
                    }, Consumer<Throwable> {
                        errorServer()
                    }))
        } else {
            showErrorConnect()
        }

    }

    private fun showData(response: DetailResponse) {
        dismissLoading()
        // Scrolls back to the top because a tapped related or popular item loads into this same
        // screen.
        findViewById<NestedScrollView>(R.id.mScrollDetailGif).fullScroll(View.FOCUS_UP)
        findViewById<NestedScrollView>(R.id.mScrollDetailGif).scrollTo(0,0)
        setData(response.titleGif, response.urlGif, response.urlPic)
        mRcMoreGifs.layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        // Each response builds new adapters, and the click callback indexes into that response's
        // own list.
        val moreAdapter = MoreContentAdapter(this, response.relatedList) { position ->
            requestDetailGif(response.relatedList?.get(position)?.linkDetail)
        }
        mRcMoreGifs.setHasFixedSize(true)
        mRcMoreGifs.isNestedScrollingEnabled = false
        mRcMoreGifs.adapter = moreAdapter

        mRcPopularGifs.layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        // Popular items are handled the same way as related ones, and a tap on one requests its
        // detail.
        val popularAdapter = MoreContentAdapter(this, response.popularList) { position ->
            requestDetailGif(response.popularList?.get(position)?.linkDetail)
        }
        mRcPopularGifs.setHasFixedSize(true)
        mRcPopularGifs.isNestedScrollingEnabled = false
        mRcPopularGifs.adapter = popularAdapter
    }


    // The up arrow behaves like the back button.
    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        return true
    }

    private fun errorServer() {
        dismissLoading()
        // Retry reloads the item that was requested last, which may be a related or popular one.
        val listener = DialogInterface.OnClickListener { _, _ ->
            requestDetailGif(mLinkDetail)
        }
        // The negative button has no listener, so it only closes the dialog.
        val alertBuilder = AlertDialog.Builder(this)
                .setMessage(this.resources.getString(R.string.error_connect_server))
                .setNegativeButton("Exit", null)
                .setPositiveButton("Try again", listener)
        alertBuilder.show()
    }

    // Same dialog with the connection message; retrying goes back through requestDetailGif, so it
    // checks connectivity again and may show this dialog again.
    override fun showErrorConnect() {
        val listener = DialogInterface.OnClickListener { _, _ ->
            requestDetailGif(mLinkDetail)
        }
        val alertBuilder = AlertDialog.Builder(this)
                .setMessage(this.resources.getString(R.string.error_connect))
                .setNegativeButton("Exit", null)
                .setPositiveButton("Try again", listener)
        alertBuilder.show()
    }

    // Detaching the surface stops the player with a reset, so nothing keeps playing while the
    // activity is not visible. A clip still buffering has no surface yet, so it is stopped here,
    // and the play button starts it again.
    fun pauseVideoInBackground() {
        videoSurfaceView?.let { removeVideoView(it) }
        if (mVideoPlayerGif?.playbackState == Player.STATE_BUFFERING) {
            mPlayGifDetail.visibility = View.VISIBLE
            mVideoPlayerGif?.stop(true)
        }
    }

    override fun onStop() {
        // The video is detached and stopped before the activity stops.
        pauseVideoInBackground()
        super.onStop()
        Log.e("devlog","on stop")
    }

    // Release frees the player. Clearing the field makes later ?. calls skip it. A request still
    // running is disposed, so its answer never reaches this screen.
    override fun onDestroy() {
        // Disposing first means a late response cannot reach a player that is being released.
        mRequests.dispose()
        if (mVideoPlayerGif != null) {
            mVideoPlayerGif?.release()
            mVideoPlayerGif = null
        }
        super.onDestroy()
        Log.e("devlog","on Destroy")
    }
}
