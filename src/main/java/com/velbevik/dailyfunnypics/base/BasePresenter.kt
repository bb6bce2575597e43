package com.velbevik.dailyfunnypics.base

import android.content.Context
import com.velbevik.dailyfunnypics.utils.ConnectUtil

abstract class BasePresenter<T : BaseView>(context: Context?) {
    var context: Context? = null
    var view: T? = null
    protected val TAG = this.javaClass.simpleName

    init {
        this.context = context
    }

    /**
     * False when offline, and then hides any loading indicator without showing a message.
     */
    val isConnectWithoutMsg: Boolean
        get() = if (!ConnectUtil.isConnected(context)) {
            view?.dismissLoading()
            false
        } else {
            true
        }

    fun attachView(view: T) {
        this.view = view
    }

    /**
     * After this, calls through view are skipped because they use a safe call. The screen calls
     * it when it is destroyed, so an answer that comes later touches none of its views.
     */
    fun detachView() {
        this.view = null
    }
}
