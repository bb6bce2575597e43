/*
 * Shows each submenu entry as a button in a RecyclerView and passes taps to clickListener as the
 * row position. The row count follows mData, so a null list shows no rows.
 */
package com.velbevik.dailyfunnypics.ui

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import com.velbevik.dailyfunnypics.R
import com.velbevik.dailyfunnypics.base.BaseAdapter
import com.velbevik.dailyfunnypics.model.PictureMenu

class ListMenuAdapter(
        context: Context,
        var mData : ArrayList<PictureMenu.Menu>?,
        val clickListener: (Int) -> Unit
) : BaseAdapter<ListMenuAdapter.MenuHolder>(context) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MenuHolder =
            MenuHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_list_menu,parent,false))

    override fun onBindViewHolder(holder: MenuHolder, position: Int) {
        bindMenuHolder(holder,position)
    }

    private fun bindMenuHolder(holder: RecyclerView.ViewHolder?, position: Int) {
        // The cast throws if any other holder type arrives; onCreateViewHolder only creates
        // MenuHolder.
        holder as MenuHolder
        val menu = mData?.get(position)
        holder.mMenuBtn.text = menu?.titleMenu
        // The listener is set again on each bind, so a recycled button reports its current row,
        // not the row it showed before.
        holder.mMenuBtn.setOnClickListener {
            clickListener(position)
        }
    }

    override fun getItemCount(): Int {
        return mData?.size ?: 0
    }

    inner class MenuHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val mMenuBtn : Button = itemView.findViewById(R.id.mMenuBtn)
    }
}
