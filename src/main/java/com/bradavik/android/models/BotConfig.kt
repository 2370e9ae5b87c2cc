package com.bradavik.android.models

/**
 * All three fields start null.
 */
data class BotConfig(
    var botUsername: String? = null,
    var botName: String? = null,
    var botToken: String? = null
)
