/*
 * Looks its three views up once per row. ExoPlayerRecyclerView reads mMediaContainer and
 * mThumbnail directly to swap the preview for the shared player view.
 */
package com.velbevik.dailyfunnypics.wiget

import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.RequestManager
import com.velbevik.dailyfunnypics.R
import com.velbevik.dailyfunnypics.model.MediaObject

/**
 * A GIF row: its title, its preview image, and the frame ExoPlayerRecyclerView puts its player in.
 */
class PlayerViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    val mMediaContainer: FrameLayout = itemView.findViewById(R.id.mFlMediaGif)
    val mThumbnail: ImageView = itemView.findViewById(R.id.mThumbnailGif)
    private val mTitle: TextView = itemView.findViewById(R.id.mTitleGif)

    fun onBind(mediaObject: MediaObject?, requestManager: RequestManager) {
        mTitle.text = mediaObject?.title
        // Glide's into() on the same ImageView replaces that view's earlier request, so a recycled
        // row does not end up with the previous row's preview.
        requestManager.load(mediaObject?.url).into(mThumbnail)
    }
}
