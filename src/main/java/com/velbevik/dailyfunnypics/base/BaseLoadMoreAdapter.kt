package com.velbevik.dailyfunnypics.base

import android.content.Context
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.ViewGroup
import com.velbevik.dailyfunnypics.R

/**
 * Shows mData, which is the caller's own list, and, while a load is under way, one loading row
 * after it. The loading row is never put in mData. Scrolling down to the last row asks the
 * listener for more.
 */
abstract class BaseLoadMoreAdapter<T>(context: Context, private val mData: ArrayList<T>?,
                                      recyclerView: RecyclerView) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    interface OnLoadMoreListener {
        fun onLoadMore()
    }

    private var mOnLoadMoreListener: OnLoadMoreListener? = null
    private var isLoading = false

    init {
        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(view: RecyclerView, dx: Int, dy: Int) {
                val manager = view.layoutManager as? LinearLayoutManager ?: return
                val size = mData?.size ?: 0
                // Only the user's scroll down (a layout reports dy 0) on the list that shows this
                // adapter asks for more.
                if (dy > 0 && view.adapter === this@BaseLoadMoreAdapter && !isLoading && size > 0
                        && manager.findLastVisibleItemPosition() == size - 1) {
                    // Posted: the adapter may not change while the list is scrolling.
                    view.post {
                        if (!isLoading && view.adapter === this@BaseLoadMoreAdapter) {
                            isLoading = true
                            notifyItemInserted(mData?.size ?: 0)
                            mOnLoadMoreListener?.onLoadMore()
                        }
                    }
                }
            }
        })
    }

    abstract fun getItemType(position: Int): Int

    abstract fun onCreateHolder(parent: ViewGroup?, viewType: Int): RecyclerView.ViewHolder

    abstract fun onBindHolder(holder: RecyclerView.ViewHolder?, position: Int)

    fun setOnLoadMoreListener(listener: OnLoadMoreListener) {
        mOnLoadMoreListener = listener
    }

    /**
     * Removes the loading row and appends the new page to the shared list.
     */
    fun notifyLoadMore(list: ArrayList<T>) {
        dismissLoadMore()
        val start = mData?.size ?: return
        mData.addAll(list)
        notifyItemRangeInserted(start, list.size)
    }

    fun dismissLoadMore() {
        if (!isLoading) return
        isLoading = false
        notifyItemRemoved(mData?.size ?: 0)
    }

    override fun getItemCount(): Int = (mData?.size ?: 0) + if (isLoading) 1 else 0

    override fun getItemViewType(position: Int): Int =
            if (isLoading && position == mData?.size ?: 0) VIEW_TYPE_LOADING else getItemType(position)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        if (viewType == VIEW_TYPE_LOADING) {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.item_load_more, parent, false)
            return object : RecyclerView.ViewHolder(view) {}
        }
        return onCreateHolder(parent, viewType)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (getItemViewType(position) != VIEW_TYPE_LOADING) onBindHolder(holder, position)
    }

    companion object {
        const val VIEW_TYPE_LOADING = 1000
    }
}
