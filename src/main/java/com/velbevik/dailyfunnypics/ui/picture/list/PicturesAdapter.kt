/*
 * Binds a list of pictures in which each row shows a title and an image whose view takes the
 * image's own proportions once it has loaded. The same list and RecyclerView are passed to
 * BaseLoadMoreAdapter, and this class supplies only row creation, binding and the view type. Each
 * URL is made absolute and turned from thumbnail form into full-size form. It is then handed to a
 * Fresco controller whose listener sets the view's aspect ratio.
 */
package com.velbevik.dailyfunnypics.ui.picture.list

import android.content.Context
import android.graphics.drawable.Animatable
import android.support.v7.widget.RecyclerView
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import com.facebook.drawee.backends.pipeline.Fresco
import com.facebook.drawee.controller.BaseControllerListener
import com.facebook.drawee.view.SimpleDraweeView
import com.facebook.imagepipeline.image.ImageInfo
import com.velbevik.dailyfunnypics.R
import com.velbevik.dailyfunnypics.base.BaseLoadMoreAdapter
import com.velbevik.dailyfunnypics.base.Define
import com.velbevik.dailyfunnypics.model.MediaObject

class PicturesAdapter(context: Context, var mData: ArrayList<MediaObject>?, recyclerView:
RecyclerView, val clickListener: (position: Int) -> Unit) : BaseLoadMoreAdapter<MediaObject>(context,
        mData, recyclerView) {

    override fun onCreateHolder(parent: ViewGroup?, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent?.context).inflate(R.layout.item_pictures,
                parent, false)
        return ListArchiveHolder(view)
    }

    override fun onBindHolder(holder: RecyclerView.ViewHolder?, position: Int) {
        // The cast holds because onCreateHolder only ever creates ListArchiveHolder.
        val listHolder = holder as ListArchiveHolder
        val item = mData?.get(position)
        //Title
        listHolder.mTitlePic.text = item?.title

        //Pic
        var url = item?.url
        // After the host is added, a URL that contains LOW_IMAGE_KEY loses a "_th" placed just
        // before its extension, so ".../cat_th.jpg" becomes ".../cat.jpg". A URL without that
        // ending is left unchanged.
        if (url != null && !url.contains(Define.BASE_DAILY_HAHA_URL)) {
            url = Define.BASE_DAILY_HAHA_URL + url
        }
        // Strip the thumbnail suffix to load the full-size image
        if (url != null && url.contains(Define.LOW_IMAGE_KEY)) url = url.replace(Regex("_th(\\.\\w+)$"), "$1")
        Log.e("PicturesAdapter", "result  $url")
        val listener = object : BaseControllerListener<ImageInfo>() {
            override fun onFailure(id: String?, throwable: Throwable?) {
            }

            // Runs once the final image is set. The width fills the parent and the aspect ratio
            // decides the height: a 600×300 image gives 2.0, so a view 360 pixels wide becomes 180
            // pixels tall.
            override fun onFinalImageSet(id: String?, imageInfo: ImageInfo?,
                                         animatable:
                                         Animatable?) {
                if (imageInfo != null) {
                    listHolder.mPic.layoutParams.width = FrameLayout.LayoutParams.MATCH_PARENT
                    listHolder.mPic.layoutParams.height = FrameLayout.LayoutParams.WRAP_CONTENT
                    val w = imageInfo.width.toFloat()
                    val h = imageInfo.height.toFloat()
                    listHolder.mPic.aspectRatio = w / h
                }
            }
        }
        // Each bind builds a new controller, which replaces the one left on a recycled holder by
        // its previous item.
        val controller = Fresco.newDraweeControllerBuilder()
                .setUri(url)
                .setControllerListener(listener)
                .build()
        listHolder.mPic.controller = controller

        //ClickItem
        listHolder.itemView.setOnClickListener { clickListener(position) }
    }

    /**
     * Every position returns 1, so onCreateHolder does not branch on viewType.
     */
    override fun getItemType(position: Int): Int {
        return 1
    }

    inner class ListArchiveHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val mPic = itemView.findViewById<SimpleDraweeView>(R.id.mPic)
        val mTitlePic = itemView.findViewById<TextView>(R.id.mTitlePic)
    }
}
