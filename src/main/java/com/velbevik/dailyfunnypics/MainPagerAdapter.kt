/*
 * Feeds a two-tab pager. The titles in mArray give both the page count and the tab labels, and
 * getItem builds a new fragment for each position.
 */
package com.velbevik.dailyfunnypics

import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentPagerAdapter
import com.velbevik.dailyfunnypics.ui.gif.GifFragment
import com.velbevik.dailyfunnypics.ui.picture.list.PicturesFragment

class MainPagerAdapter(fm: FragmentManager) : FragmentPagerAdapter(fm) {
    /**
     * The order of these titles must match the positions handled in getItem.
     */
    private val mArray = ArrayList<String>()

    init {
        mArray.add("PICTURES")
        mArray.add("GIF")
    }

    override fun getItem(position: Int): Fragment {
        // Position 0 gives the pictures screen, and any other position falls back to the GIF
        // screen.
        when (position) {
            0 -> return PicturesFragment()
            1 -> return GifFragment()
            else -> return GifFragment()
        }
    }

    override fun getCount(): Int {
        return mArray.size
    }

    override fun getPageTitle(position: Int): CharSequence? {
        return mArray[position]
    }
}
