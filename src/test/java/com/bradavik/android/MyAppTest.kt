package com.bradavik.android

import com.google.firebase.analytics.FirebaseAnalytics
import com.squareup.picasso.Picasso
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MyAppTest {

    @Test
    fun startsWithGraphPicassoAndAnalytics() {
        val app = app()
        assertSame(MyApp.component!!.shakeDetector(), MyApp.component!!.shakeDetector())
        assertSame(app.appConfig, app.config)
        assertNotNull(Picasso.get())
        assertEquals("false", FirebaseAnalytics.getInstance(app).userProperties["has_pro"])
    }
}
