/*
 * Default error handling for views: log the error tagged with the view's class name.
 */
package com.bradavik.android.presentation.base

import com.bradavik.android.utils.Logger

interface BaseView {
    fun showError(e: Throwable) {
        Logger.log(javaClass.simpleName, e)
    }
}
