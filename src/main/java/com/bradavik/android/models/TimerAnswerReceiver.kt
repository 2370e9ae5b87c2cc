/*
 * Who gets a timer's answer: bot type, chat id and shown name.
 */
package com.bradavik.android.models

import java.io.Serializable

data class TimerAnswerReceiver(
        val botType: BotType,
        val chatId: Long,
        val name: String
) : Serializable
