// Stand-in for Firebase Analytics: user properties are kept in memory, events dropped; nothing is sent.
package com.google.firebase.analytics

import android.content.Context
import android.os.Bundle

class FirebaseAnalytics private constructor() {
    val userProperties = mutableMapOf<String, String?>()

    fun setUserProperty(name: String, value: String?) {
        userProperties[name] = value
    }

    /**
     * Drops the event, where Firebase Analytics would log it for upload.
     */
    fun logEvent(name: String, params: Bundle?) {
    }

    companion object {
        private val instance = FirebaseAnalytics()

        @JvmStatic
        fun getInstance(context: Context) = instance
    }
}
