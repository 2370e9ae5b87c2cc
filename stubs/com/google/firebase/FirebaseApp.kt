// Stand-in for Firebase's app object: no Firebase package is served here, and nothing is sent.
package com.google.firebase

import android.content.Context

class FirebaseApp private constructor(val context: Context) {
    companion object {
        /**
         * Builds a new object on each call; Firebase reuses its default app.
         */
        @JvmStatic
        fun initializeApp(context: Context): FirebaseApp = FirebaseApp(context)
    }
}
