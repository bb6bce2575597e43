/*
 * Screen callbacks that a presenter uses for loading, errors and lost connections.
 */
package com.velbevik.dailyfunnypics.base

interface BaseView {

    fun showLoading()

    fun dismissLoading()

    fun showError(message: String?)

    fun showErrorConnect()

}
