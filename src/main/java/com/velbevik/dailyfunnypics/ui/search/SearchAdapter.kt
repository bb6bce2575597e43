/*
 * Fills grid cells with search results for a base class that handles loading more. Each cell shows
 * a title and an image loaded with Glide. A tap hands the cell's position to the callback supplied
 * by the activity.
 */
package com.velbevik.dailyfunnypics.ui.search

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.bumptech.glide.Glide
import com.velbevik.dailyfunnypics.R
import com.velbevik.dailyfunnypics.base.BaseLoadMoreAdapter
import com.velbevik.dailyfunnypics.base.Define
import com.velbevik.dailyfunnypics.model.SearchResult

class SearchAdapter(context: Context,
                    var mData: ArrayList<SearchResult>?,
                    recyclerView: RecyclerView,
                    val clickListener: (Int) -> Unit)

    : BaseLoadMoreAdapter<SearchResult>(context, mData, recyclerView) {


    /**
     * Every result cell reports the same view type, 1.
     */
    override fun getItemType(position: Int): Int {
        return 1
    }


    override fun onCreateHolder(parent: ViewGroup?, viewType: Int): RecyclerView.ViewHolder {
        return SearchHolder(LayoutInflater.from(parent?.context).inflate(R.layout.item_search, parent, false))
    }


    override fun onBindHolder(holder: RecyclerView.ViewHolder?, position: Int) {
        val itemHolder = holder as SearchHolder
        val item = mData?.get(position)
        itemHolder.mTitleSearch.text = item?.title
        var url = item?.url
        // Relative image paths get the site base prepended, so "/x.jpg" becomes the base URL plus
        // "/x.jpg". URLs that already contain the base, and null, pass through unchanged.
        if (url != null && !url.contains(Define.BASE_DAILY_HAHA_URL)) {
            url = Define.BASE_DAILY_HAHA_URL + url
        }
        Glide.with(itemHolder.mImgSearch).load(url).into(itemHolder.mImgSearch)
        // Passes the position captured at bind time, which the activity uses as an index into its
        // list.
        holder.itemView.setOnClickListener {
            clickListener(position)
        }
    }

    class SearchHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val mImgSearch: ImageView = itemView.findViewById(R.id.mImgSearch)
        val mTitleSearch: TextView = itemView.findViewById(R.id.mTitleSearch)
    }

}
