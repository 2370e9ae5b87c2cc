/*
 * Puts the chat services behind one interface and routes outgoing messages to the service named by
 * the receiver's bot type. BotManager holds one instance per type and starts and stops them
 * together. It logs each outgoing message, then hands the send to a single background thread.
 * createApi builds the Retrofit APIs the services call, with JSON mapped by Gson and calls
 * returning Rx types.
 */
package com.bradavik.android.bot

import com.bradavik.android.bot.sms.SmsBot
import com.bradavik.android.bot.telegram.TelegramBot
import com.bradavik.android.bot.viber.ViberBot
import com.bradavik.android.data.repository.bot.TextMessage
import com.bradavik.android.data.repository.log.CommandsLog
import com.bradavik.android.data.repository.network.DownloadManager.DownloadStatus
import com.bradavik.android.models.BotType
import com.bradavik.android.models.Chat
import com.bradavik.android.utils.Logger
import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import javax.inject.Inject
import javax.inject.Singleton

/**
 * One chat service. Only what a service can do is overridden; the rest is unsupported.
 */
interface Bot {
    fun start() {}

    fun stop() {}

    fun send(message: TextMessage)

    fun getChat(chatId: String): Chat = throw UnsupportedOperationException()

    fun downloadFile(fileId: Int): Observable<DownloadStatus> = Observable.error(UnsupportedOperationException())
}

/**
 * Retrofit rejects a base URL that does not end with a slash, which is why the configured URLs
 * keep one.
 */
fun <T> createApi(baseUrl: String, client: OkHttpClient, api: Class<T>): T = Retrofit.Builder()
        .baseUrl(baseUrl)
        .client(client)
        .addConverterFactory(GsonConverterFactory.create())
        .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
        .build()
        .create(api)

@Singleton
class BotManager @Inject constructor(
        telegram: TelegramBot,
        viber: ViberBot,
        sms: SmsBot,
        private val commandsLog: CommandsLog
) {
    private val bots = mapOf(BotType.Telegram to telegram, BotType.Viber to viber, BotType.Sms to sms)

    // getValue throws NoSuchElementException for a type that has no bot in the map.
    fun bot(botType: BotType): Bot = bots.getValue(botType)

    /** Starts receiving for every configured bot. */
    fun start() = bots.values.forEach { it.start() }

    fun stop() = bots.values.forEach { it.stop() }

    /** Logs the message and sends it in the background, one message after another. */
    fun sendMessage(message: TextMessage) {
        commandsLog.logMessage(message)
        // Errors from send, such as a missing token or a failed request, are only logged; the
        // message was already written to the log before sending.
        Completable.fromAction { bot(message.receiver.botType).send(message) }
                .subscribeOn(Schedulers.single())
                .subscribe({}, { Logger.log(TAG, it) })
    }

    // A username is looked up with an @ in front, so "news" is sent as "@news". A numeric chat id
    // is passed as its decimal string.
    fun getChat(botType: BotType, username: String): Chat = bot(botType).getChat("@$username")

    fun getChat(botType: BotType, chatId: Long): Chat = bot(botType).getChat(chatId.toString())

    companion object {
        private const val TAG = "BotManager"
    }
}
