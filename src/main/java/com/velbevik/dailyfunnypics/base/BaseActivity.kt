/*
 * Shared base for activities that are bound to a presenter of type T. onCreate sets the status bar
 * flags, inflates the layout from getDefaultLayout and then calls initPresenter, where subclasses
 * fill mPresenter. onDestroy detaches the presenter's view before the activity goes. The BaseView
 * loading and error callbacks are met with one reused, non-cancelable progress dialog and an OK
 * alert.
 */
package com.velbevik.dailyfunnypics.base

import android.app.Activity
import android.app.Dialog
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.os.Bundle
import android.support.annotation.RequiresApi
import android.support.v7.app.AlertDialog
import android.support.v7.app.AppCompatActivity
import android.view.LayoutInflater
import android.view.View
import com.velbevik.dailyfunnypics.R

// T is the presenter used by the Activity
abstract class BaseActivity<T : BasePresenter<*>> : AppCompatActivity(), BaseView {

    var mPresenter: T? = null
        protected set
    protected var mProgressDialog: Dialog? = null
    protected var TAG = this.javaClass.simpleName

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // On API 23 and above, this assignment replaces all system UI flags with only the light
        // status bar flag.
        if (Build.VERSION.SDK_INT >= 23) {
            val decor = window.decorView
            decor.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Because pIsDark is true, this clears the flag that was just set above, so on API 23
            // and above the status bar ends without the light flag.
            setSystemBarTheme(this, true)
        }

        setContentView(getDefaultLayout())
        // This runs after setContentView, so a subclass can look up its views inside
        // initPresenter.
        initPresenter()
    }

    override fun onDestroy() {
        // Detaching before super means later presenter callbacks skip this view.
        mPresenter?.detachView()
        super.onDestroy()
    }

    protected abstract fun getDefaultLayout(): Int

    protected fun showAlertDialog(msg: String?) {
        AlertDialog.Builder(this)
                .setMessage(msg)
                .setPositiveButton(android.R.string.ok, null)
                .show()
    }

    protected abstract fun initPresenter()

    override fun showLoading() {
        // The dialog is built on the first call only and reused on later calls.
        if (mProgressDialog == null) {
            mProgressDialog = Dialog(this)
            val inflater = LayoutInflater.from(this)
            val view = inflater.inflate(R.layout.progress_dialog, null)
            mProgressDialog?.setContentView(view)
            mProgressDialog?.setCancelable(false)
            val window = mProgressDialog?.window
            // ColorDrawable(0) is fully transparent, so only the inflated progress layout is
            // visible.
            window!!.setBackgroundDrawable(ColorDrawable(0))
        }
        mProgressDialog?.show()
    }

    override fun dismissLoading() {
        // Comparing with true treats a null dialog as not showing.
        if (mProgressDialog?.isShowing == true) {
            mProgressDialog?.dismiss()
        }
    }

    override fun showError(message: String?) {
        showAlertDialog(message)
    }

    /**
     * Example: with flags 0x2000 and pIsDark true the result is 0, and with flags 0 and pIsDark
     * false the result is 0x2000.
     */
    @RequiresApi(api = Build.VERSION_CODES.M)
    fun setSystemBarTheme(pActivity: Activity, pIsDark: Boolean) {

        // Fetch the current flags.
        val lFlags = pActivity.window.decorView.systemUiVisibility
        // Update the SystemUiVisibility dependening on whether we want a Light or Dark theme.
        pActivity.window.decorView.systemUiVisibility = if (pIsDark) lFlags and View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR.inv() else lFlags or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
    }


}
