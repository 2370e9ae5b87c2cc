package com.bradavik.android.models

import java.io.Serializable

/**
 * Serializable, so any non-null receiver must also be serializable or serializing the timer fails.
 */
data class CommandTimer(
        var id: Int,
        var name: String = "",
        var command: String = "",
        var receiver: TimerAnswerReceiver? = null,
        var triggerAtMillis: Long = 0,
        var repeatIntervalMillis: Long = 0,
        var enabled: Boolean = true
) : Serializable
