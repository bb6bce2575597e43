/*
 * Shared base for fragments that are bound to a presenter of type T, in the same way as the
 * activity base. onCreate keeps a weak reference to the host activity and then calls
 * initPresenter. onCreateView inflates getDefaultLayout, and onDestroy detaches the presenter's
 * view. Loading uses a single cached, non-cancelable dialog with a transparent background built on
 * that activity. Errors go to an OK alert that can pass its click on to a listener.
 */
package com.velbevik.dailyfunnypics.base

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.app.AlertDialog
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.velbevik.dailyfunnypics.R
import java.lang.ref.WeakReference

abstract class BaseFragment<T : BasePresenter<*>> : Fragment(), BaseView {
    var mPresenter: T? = null
        protected set
    protected var mProgressDialog: Dialog? = null
    /**
     * The reference is weak so that the fragment does not keep its activity alive; read it through
     * baseActivity.
     */
    private var mWeakReference: WeakReference<Activity>? = null

    val baseActivity: Activity?
        get() = if (mWeakReference == null) {
            null
        } else mWeakReference!!.get()


    abstract fun getDefaultLayout(): Int

    protected abstract fun initPresenter()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mWeakReference = WeakReference<Activity>(activity)
        initPresenter()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(getDefaultLayout(), container, false)
    }

    /**
     * Builds a new dialog on each call, unlike showLoading, which caches mProgressDialog; the
     * caller must show and dismiss it.
     */
    fun progressDialog(context: Context?): Dialog {
        val dialog = Dialog(context)
        val view = LayoutInflater.from(context).inflate(R.layout.progress_dialog, null)
        dialog.setContentView(view)
        dialog.setCancelable(false)
        val window = dialog.window
        window!!.setBackgroundDrawable(ColorDrawable(0))
        return dialog
    }

    override fun onDestroy() {
        mPresenter?.detachView()
        super.onDestroy()
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        if (view != null) {
            // A clickable root consumes touches, so they do not fall through to views beneath this
            // fragment's layout.
            view!!.isClickable = true
        }
    }

    protected fun showAlertDialog(msg: String?, listener: DialogInterface.OnClickListener?) {
        // Throws at once when the fragment has no context, for example when it is not attached.
        if (context == null) throw NullPointerException()
        AlertDialog.Builder(context!!)
                .setMessage(msg)
                .setPositiveButton(android.R.string.ok) { dialog, which ->
                    if (listener != null)
                        // The listener runs first, and the dialog is then dismissed whatever the
                        // listener did.
                        listener.onClick(dialog, which)
                    dialog.dismiss()
                }
                .show()
    }

    protected fun showAlertDialog(message: String?) {
        showAlertDialog(message, null)
    }

    override fun showLoading() {
        if (mProgressDialog == null) {
            mProgressDialog = Dialog(baseActivity)
            val inflater = LayoutInflater.from(baseActivity)
            val view = inflater.inflate(R.layout.progress_dialog, null)
            mProgressDialog?.setContentView(view)
            mProgressDialog?.setCancelable(false)
            val window = mProgressDialog?.window
            window!!.setBackgroundDrawable(ColorDrawable(0))
        }
        mProgressDialog?.show()
    }

    override fun dismissLoading() {
        if (mProgressDialog?.isShowing == true) {
            mProgressDialog?.dismiss()
        }
    }

    override fun showError(message: String?) {
        showAlertDialog(message)
    }

    companion object {
        /**
         * Because this lives in the companion, all subclasses share one TAG equal to BaseFragment,
         * unlike the per-class TAG of the activity base.
         */
        val TAG = BaseFragment::class.java.simpleName
    }

}
