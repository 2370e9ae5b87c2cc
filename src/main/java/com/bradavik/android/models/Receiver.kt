/*
 * A chat target by bot type and chat id, with a display name, and Serializable so it can be
 * stored.
 */
package com.bradavik.android.models

import java.io.Serializable

data class Receiver(
        val name: String,
        val botType: BotType,
        val chatId: Long
) : Serializable
