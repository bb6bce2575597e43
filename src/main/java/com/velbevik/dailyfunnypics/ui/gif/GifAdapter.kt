/*
 * Shows a list of MediaObject items in an ExoPlayerRecyclerView through BaseLoadMoreAdapter, with
 * each row a PlayerViewHolder inflated from item_gif_list. On bind, the holder gets the item and
 * the Glide RequestManager, the list's player is stopped, and a row click reports the row's
 * position.
 */
package com.velbevik.dailyfunnypics.ui.gif

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.bumptech.glide.RequestManager
import com.velbevik.dailyfunnypics.R
import com.velbevik.dailyfunnypics.base.BaseLoadMoreAdapter
import com.velbevik.dailyfunnypics.model.MediaObject
import com.velbevik.dailyfunnypics.wiget.ExoPlayerRecyclerView
import com.velbevik.dailyfunnypics.wiget.PlayerViewHolder

class GifAdapter(
    context: Context, var mData: ArrayList<MediaObject>?,
    var recyclerView: ExoPlayerRecyclerView, val requestManager: RequestManager, val clickListener: (Int) -> Unit
) :
    BaseLoadMoreAdapter<MediaObject>(context, mData, recyclerView) {

    /**
     * Every position returns type 1, so one holder kind serves all rows.
     */
    override fun getItemType(position: Int): Int {
        return 1
    }

    override fun onCreateHolder(parent: ViewGroup?, viewType: Int): RecyclerView.ViewHolder {
        return PlayerViewHolder(
            LayoutInflater.from(parent?.context).inflate(
                R.layout.item_gif_list,
                parent, false
            )
        )
    }

    override fun onBindHolder(holder: RecyclerView.ViewHolder?, position: Int) {
        val item = holder as PlayerViewHolder
        item.onBind(mData?.get(position), requestManager)
        recyclerView.onStopPlayer()
        // The lambda captures the position at bind time and passes it to clickListener.
        holder.itemView.setOnClickListener { clickListener.invoke(position) }
    }
}
