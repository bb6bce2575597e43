/*
 * Shared constants: the site base URL and listing URLs, list labels, media file extensions, a
 * file-name suffix, and Intent extra keys.
 */
package com.velbevik.dailyfunnypics.base

class Define {
    companion object {

        const val ALL_PICS_LINK = "http://www.dailyhaha.com/pictures/"
        const val ALL_GIF_LINK = "http://www.dailyhaha.com/gifs/"

        const val ALL_PICS = "All Pictures"
        const val ALL_GIFS = "All Gifs"
        const val BASE_DAILY_HAHA_URL = "http://www.dailyhaha.com"

        const val JPG_FORMAT = ".jpg"
        const val MP4_FORMAT = ".mp4"

        /**
         * Extra keys must be the same on the sending and the receiving side of an Intent.
         */
        const val MEDIA_OBJECT_EXTRA = "media_object_extra"
        const val LINK_MEDIA_DETAIL_EXTRA = "link_media_detail_extra"
        const val LOW_IMAGE_KEY = "_th"
        const val LINK_DETAIL_EXTRA = "link_detail_extra"
        const val TITLE_DETAIL_EXTRA = "title_detail_extra"
        const val SEARCH_EXTRA = "search_extra"

    }
}
