/*
 * Sends messages to Viber through ViberBotApi, rebuilding the Retrofit API from the stored base
 * URL on every access. The token and sender name are read from the stored Viber config at each
 * send, and the call blocks the calling thread.
 */
package com.bradavik.android.bot.viber

import android.content.Context
import com.bradavik.android.bot.Bot
import com.bradavik.android.bot.createApi
import com.bradavik.android.data.repository.bot.TextMessage
import com.bradavik.android.data.repository.storage.AppConfig
import com.bradavik.android.models.BotType
import com.bratevik.androidtelegrambot.R
import okhttp3.OkHttpClient
import java.io.IOException
import javax.inject.Inject
import javax.inject.Singleton

/**
 * Sends to Viber chats through ViberBotApi; receiving would need a webhook, which the phone lacks.
 */
@Singleton
class ViberBot @Inject constructor(
        private val context: Context,
        private val config: AppConfig,
        private val client: OkHttpClient
) : Bot {

    val api: ViberBotApi get() = createApi(config.getApiUrl(BotType.Viber), client, ViberBotApi::class.java)

    override fun send(message: TextMessage) {
        val botConfig = config.getBotConfig(BotType.Viber)
        // Each menu button shows its label and sends the same label back as its action, so a tap
        // reads like typed text.
        val keyboard = message.menu?.let { menu ->
            ViberBotApi.Keyboard(buttons = menu.buttons.map { ViberBotApi.KeyboardButton(actionBody = it, text = it) })
        }
        // A missing config or token throws IllegalStateException before any request is made.
        val response = api.sendMessage(botConfig?.botToken ?: throw IllegalStateException("no Viber token"),
                ViberBotApi.RequestSendMessage(
                        receiver = message.receiver.chatId.toString(),
                        sender = ViberBotApi.Sender(botConfig.botName ?: context.getString(R.string.app_name)),
                        type = "text",
                        text = message.text,
                        keyboard = keyboard)).blockingGet()
        // Any nonzero status fails the send with the returned status message.
        if (response.status != 0) throw IOException(response.statusMessage)
    }
}
