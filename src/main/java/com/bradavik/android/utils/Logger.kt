/*
 * Thin wrappers over Android Log: text at debug level, errors at error level with stack trace.
 */
package com.bradavik.android.utils

import android.util.Log

object Logger {
    fun log(tag: String, message: String?) {
        Log.d(tag, message ?: "null")
    }

    fun log(tag: String, e: Throwable) {
        Log.e(tag, e.message, e)
    }
}
