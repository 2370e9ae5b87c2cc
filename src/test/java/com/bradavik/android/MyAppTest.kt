package com.bradavik.android

import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import com.bradavik.android.utils.AppIconRequestHandler
import com.google.firebase.analytics.FirebaseAnalytics
import com.squareup.picasso.Picasso
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import kotlin.concurrent.thread

@RunWith(RobolectricTestRunner::class)
class MyAppTest {

    @Test
    fun startsWithGraphPicassoAndAnalytics() {
        val app = app()
        assertSame(MyApp.component!!.shakeDetector(), MyApp.component!!.shakeDetector())
        shadowOf(app.packageManager).setApplicationIcon("other.app", ColorDrawable(Color.RED))
        var icon: Bitmap? = null
        // Picasso's blocking get() refuses the main thread, so the load runs on a worker thread
        // that the test joins.
        thread { icon = Picasso.get().load("${AppIconRequestHandler.SCHEME}:other.app").get() }.join()
        assertEquals(Color.RED, icon!!.getPixel(0, 0))
        assertEquals("false", FirebaseAnalytics.getInstance(app).userProperties["has_pro"])
    }
}
