/*
 * Shows related items, each as a title and an image, from a list of MoreContent supplied by the
 * caller, and reports taps by position through a callback. Each bind fills the title, builds an
 * absolute image URL and sets the click handler.
 */
package com.velbevik.dailyfunnypics.ui.picture.detail

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.facebook.drawee.view.SimpleDraweeView
import com.velbevik.dailyfunnypics.R
import com.velbevik.dailyfunnypics.base.BaseAdapter
import com.velbevik.dailyfunnypics.base.Define
import com.velbevik.dailyfunnypics.model.MoreContent
import com.velbevik.dailyfunnypics.utils.TextUtil

/**
 * mData is read on every count and bind, so it must be non-null while the list is attached to a
 * RecyclerView.
 */
class MoreContentAdapter(context: Context, var mData: ArrayList<MoreContent>?,
                         val clickListener: (position: Int) -> Unit) : BaseAdapter<MoreContentAdapter
.MoreContentHolder>(context) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MoreContentHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout
                .item_more_content, parent, false)
        return MoreContentHolder(view)
    }

    override fun getItemCount(): Int {
        return mData!!.size
    }

    override fun onBindViewHolder(holder: MoreContentHolder, position: Int) {
        bindMoreContentHolder(holder, position)
    }


    class MoreContentHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val mTitleMore: TextView = itemView.findViewById(R.id.mTitleMore)
        val mImageMore: SimpleDraweeView = itemView.findViewById(R.id.mImgMore)
    }

    // The item's urlImg must be non-null, or the double-bang throws before the image is set. The
    // title is passed to TextUtil.setCapitalTitle with null as its second argument.
    private fun bindMoreContentHolder(viewHolder: MoreContentHolder, position: Int) {
        val content = mData?.get(position)
        viewHolder.let {
            holder ->
            //Title
            holder.mTitleMore.text = TextUtil.setCapitalTitle(content?.title, null)
            //Img
            var urlImg: String = content?.urlImg!!
            // Relative image paths are prefixed with the site host
            if (!urlImg.contains(Define.BASE_DAILY_HAHA_URL)) {
                urlImg = Define.BASE_DAILY_HAHA_URL + urlImg
            }
            // A path that already contains BASE_DAILY_HAHA_URL is used as is, and any other gets
            // the host in front. The tap handler reports the position captured at this bind.
            holder.mImageMore.setImageURI(urlImg)
            //Action OnClick
            holder.itemView.setOnClickListener { clickListener(position) }


        }
    }

}
