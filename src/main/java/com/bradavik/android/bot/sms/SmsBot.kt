/*
 * Delivers bot replies as text messages through the default SmsManager; any menu on the message is
 * ignored.
 */
package com.bradavik.android.bot.sms

import android.telephony.SmsManager
import com.bradavik.android.bot.Bot
import com.bradavik.android.data.repository.bot.TextMessage
import javax.inject.Inject

/**
 * Sends replies as SMS to the chat id, which is the phone number.
 */
class SmsBot @Inject constructor() : Bot {

    override fun send(message: TextMessage) {
        val manager = SmsManager.getDefault()
        // Long text is split by divideMessage and sent as one multipart SMS, with no sent or
        // delivery callbacks.
        manager.sendMultipartTextMessage(message.receiver.chatId.toString(), null, manager.divideMessage(message.text), null, null)
    }
}
