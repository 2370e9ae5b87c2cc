/*
 * A bot user; Serializable, so it can travel as an intent extra.
 */
package com.bradavik.android.models

import java.io.Serializable

data class User(
        val botType: BotType,
        val id: Int,
        val chatId: Long,
        val displayName: String,
        val username: String? = null
) : Serializable
