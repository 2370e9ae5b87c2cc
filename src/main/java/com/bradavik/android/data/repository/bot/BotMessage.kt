/*
 * Outgoing bot messages; a TextMessage with a null menu is sent without a keyboard.
 */
package com.bradavik.android.data.repository.bot

import com.bradavik.android.models.Receiver
import com.bratevik.androidtelegrambot.R

/**
 * A message to one chat; typeName names its kind for the log.
 */
abstract class BotMessage(val receiver: Receiver, val typeName: Int)

class TextMessage(receiver: Receiver, val text: String, val menu: BotMenu? = null) : BotMessage(receiver, R.string.message_type_text)
