package com.velbevik.dailyfunnypics.utils

class TextUtil {
    companion object {
        /**
         * The list pages nest the views text inside the title's element, so it is dropped from the
         * title; the rest is trimmed and its first letter upper-cased. A null title stays null.
         */
        fun setCapitalTitle(title: String?, views: String?): String? {
            if (title == null) return null
            var text: String = title
            if (!views.isNullOrEmpty()) text = text.replace(views, "")
            return text.trim().replaceFirstChar { it.uppercaseChar() }
        }
    }
}
