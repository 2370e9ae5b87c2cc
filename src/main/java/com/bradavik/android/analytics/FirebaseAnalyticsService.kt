/*
 * Forwards properties and events to Firebase Analytics, getting its instance from the context on
 * each call.
 */
package com.bradavik.android.analytics

import android.content.Context
import com.google.firebase.analytics.FirebaseAnalytics
import javax.inject.Inject

class FirebaseAnalyticsService @Inject constructor(private val context: Context) : AnalyticsService {

    override fun setProperty(property: Property) {
        FirebaseAnalytics.getInstance(context).setUserProperty(property.name, property.value)
    }

    override fun sendEvent(event: Event) {
        // Events are logged with their name only and no parameters.
        FirebaseAnalytics.getInstance(context).logEvent(event.name, null)
    }
}
