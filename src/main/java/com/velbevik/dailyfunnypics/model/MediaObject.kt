/*
 * Holds one item's detail link, title, url and video url, and implements Parcelable so it can
 * travel in a Parcel. writeToParcel and the Parcel constructor must use the same field order.
 */
package com.velbevik.dailyfunnypics.model

import android.os.Parcel
import android.os.Parcelable

class MediaObject(
        var linkDetail: String? = null,
        var title: String? = null,
        var url: String? = null,
        var videoUrl: String? = null
) : Parcelable {

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(linkDetail)
        parcel.writeString(title)
        parcel.writeString(url)
        parcel.writeString(videoUrl)
    }

    /**
     * Named CREATOR as Parcelable requires; createFromParcel hands the Parcel to the secondary
     * constructor.
     */
    companion object CREATOR : Parcelable.Creator<MediaObject> {
        override fun createFromParcel(parcel: Parcel): MediaObject {
            return MediaObject(parcel)
        }

        override fun newArray(size: Int): Array<MediaObject?> {
            return arrayOfNulls(size)
        }
    }

    /**
     * Reads the four strings in the order writeToParcel wrote them, so reordering either side
     * swaps fields.
     */
    constructor(parcel: Parcel) : this(
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString()
    )


}
