package com.bradavik.android.models

import android.app.PendingIntent
import android.app.RemoteInput
import android.os.Bundle

/**
 * All fields default, so an instance can be built empty; each gets its own remoteInputs list.
 */
data class ActionsData(
    var id : Int = 0,
    var packageName: String = "",
    var pendingIntent: PendingIntent? = null,
    var remoteInputs: ArrayList<RemoteInput> = ArrayList(),
    var bundle: Bundle? = null,
    var tag: String? = null
)
