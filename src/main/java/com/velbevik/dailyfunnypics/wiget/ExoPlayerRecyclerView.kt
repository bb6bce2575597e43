/*
 * Playback runs from scroll to player. Each rest of scrolling calls playVideo, which picks a row
 * by visible height, stops the old row and loads the new clip. The player's ready state then calls
 * addVideoView, which moves the shared view into that row. mPlayingHolder is the state both steps
 * share, and onStopPlayer undoes both. releasePlayer has to come last: after it the player is null
 * and every call on it is skipped.
 */
package com.velbevik.dailyfunnypics.wiget

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.source.ProgressiveMediaSource
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout
import com.google.android.exoplayer2.ui.PlayerView
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory
import com.google.android.exoplayer2.util.Util
import com.velbevik.dailyfunnypics.model.MediaObject

/**
 * The GIF list. One player and one PlayerView serve all rows: when scrolling comes to rest, the
 * row most in view gets the PlayerView in its media frame and plays its video in a loop; the row's
 * preview stays until the player is ready.
 */
class ExoPlayerRecyclerView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
        RecyclerView(context, attrs) {

    /**
     * Must be the list the adapter shows, so that adapter positions index it. setMediaObjects
     * keeps the caller's reference.
     */
    private var mMediaObjects: ArrayList<MediaObject> = ArrayList()
    private val mVideoSurfaceView = PlayerView(context)
    /**
     * Nullable so that releasePlayer can drop it.
     */
    private var mVideoPlayer: SimpleExoPlayer? = SimpleExoPlayer.Builder(context).build()
    /**
     * The row that has been handed the current clip; null while nothing plays.
     */
    private var mPlayingHolder: PlayerViewHolder? = null

    init {
        mVideoSurfaceView.resizeMode = AspectRatioFrameLayout.RESIZE_MODE_ZOOM
        mVideoSurfaceView.useController = false
        mVideoSurfaceView.player = mVideoPlayer
        mVideoPlayer?.repeatMode = Player.REPEAT_MODE_ALL
        mVideoPlayer?.addListener(object : Player.Listener {
            override fun onPlaybackStateChanged(state: Int) {
                // READY can arrive again after a rebuffer; addVideoView's parent check makes the
                // repeats harmless.
                if (state == Player.STATE_READY) addVideoView()
            }
        })
        addOnScrollListener(object : OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                if (newState == SCROLL_STATE_IDLE) playVideo()
            }
        })
    }

    fun setMediaObjects(list: ArrayList<MediaObject>) {
        mMediaObjects = list
    }

    /**
     * The adapter position of the item row with the most of its height on screen, or -1.
     */
    fun findPlayPosition(): Int {
        var position = -1
        var mostVisible = 0
        for (i in 0 until childCount) {
            val child = getChildAt(i)
            // Clips the child to the list's bounds. A child from top -50 to bottom 150 in a
            // 400-high list gives 150 - 0 = 150 px. A child wholly off screen gives zero or less,
            // so it never beats the starting 0.
            val visible = Math.min(child.bottom, height) - Math.max(child.top, 0)
            val adapterPosition = getChildAdapterPosition(child)
            // A strict > keeps the upper row on a tie. Positions outside mMediaObjects, such as a
            // loading row at index size, are skipped.
            if (visible > mostVisible && adapterPosition in mMediaObjects.indices) {
                position = adapterPosition
                mostVisible = visible
            }
        }
        return position
    }

    fun playVideo() {
        val position = findPlayPosition()
        // A position of -1, or a row that is not a PlayerViewHolder, finds no holder, so the
        // current clip keeps playing.
        val holder = findViewHolderForAdapterPosition(position) as? PlayerViewHolder ?: return
        // Coming to rest on the row already playing does not restart its clip.
        if (holder == mPlayingHolder) return
        val url = mMediaObjects[position].videoUrl ?: return
        // Must run before mPlayingHolder changes. Otherwise the old row would keep the view with
        // its preview hidden.
        onStopPlayer()
        mPlayingHolder = holder
        val dataSourceFactory = DefaultDataSourceFactory(context, Util.getUserAgent(context, "Android ExoPlayer"))
        mVideoPlayer?.setMediaSource(ProgressiveMediaSource.Factory(dataSourceFactory).createMediaSource(MediaItem.fromUri(url)))
        // With playWhenReady set, playback starts once the clip is buffered, and the READY
        // listener then moves the view in.
        mVideoPlayer?.prepare()
        mVideoPlayer?.playWhenReady = true
    }

    private fun addVideoView() {
        val holder = mPlayingHolder ?: return
        // A view can have only one parent, so a repeated READY for the same clip does nothing.
        if (mVideoSurfaceView.parent != null) return
        holder.mMediaContainer.addView(mVideoSurfaceView)
        holder.mThumbnail.visibility = View.GONE
    }

    /**
     * Stops playback and gives the playing row its preview back.
     */
    fun onStopPlayer() {
        // stop() returns the player to idle, so the next READY can only follow a new prepare in
        // playVideo.
        mVideoPlayer?.stop()
        (mVideoSurfaceView.parent as? ViewGroup)?.removeView(mVideoSurfaceView)
        mPlayingHolder?.mThumbnail?.visibility = View.VISIBLE
        mPlayingHolder = null
    }

    fun onPausePlayer() {
        // Only the play flag drops: the view, the row and the loaded clip all stay.
        mVideoPlayer?.playWhenReady = false
    }

    fun pauseVideoInBackground() {
        onStopPlayer()
    }

    fun releasePlayer() {
        onStopPlayer()
        // Nulling the field turns every later ?. call on the player into a no-op.
        mVideoPlayer?.release()
        mVideoPlayer = null
    }
}
