/*
 * Connects the Telegram Bot API to the command system. A daemon thread long-polls getUpdates and
 * passes each message to CommandManager, while send, getChat and downloadFile call the same API
 * synchronously on the caller's thread. The API object is rebuilt from the stored URL and token on
 * each use, so AppConfig changes apply on the next call. start and stop are synchronized, and the
 * polling field records which thread is the live poller.
 */
package com.bradavik.android.bot.telegram

import android.content.Context
import com.bradavik.android.bot.Bot
import com.bradavik.android.bot.CommandManager
import com.bradavik.android.bot.createApi
import com.bradavik.android.data.repository.bot.TextMessage
import com.bradavik.android.data.repository.network.DownloadManager.DownloadStatus
import com.bradavik.android.data.repository.storage.AppConfig
import com.bradavik.android.models.BotType
import com.bradavik.android.models.Chat
import com.bradavik.android.models.Request
import com.bradavik.android.models.User
import com.bradavik.android.utils.Logger
import com.google.gson.annotations.SerializedName
import io.reactivex.Observable
import io.reactivex.Single
import okhttp3.OkHttpClient
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query
import java.io.File
import java.io.IOException
import javax.inject.Inject
import javax.inject.Provider
import javax.inject.Singleton
import kotlin.concurrent.thread

/**
 * The Telegram bot over the Bot API: long polling for messages, which go to the CommandManager.
 */
@Singleton
class TelegramBot @Inject constructor(
        private val context: Context,
        private val config: AppConfig,
        private val client: OkHttpClient,
        private val commandManager: Provider<CommandManager>
) : Bot {

    /** Its base URL holds the token: "<api url>bot<token>/". */
    interface Api {
        /**
         * Updates with ids below offset are acknowledged and not returned again; timeout is in
         * seconds.
         */
        @GET("getUpdates")
        fun getUpdates(@Query("offset") offset: Long, @Query("timeout") timeout: Int): Single<Response<List<Update>>>

        @POST("sendMessage")
        fun sendMessage(@Body message: OutMessage): Single<Response<Message>>

        @GET("getChat")
        fun getChat(@Query("chat_id") chatId: String): Single<Response<TelegramChat>>

        @GET("getFile")
        fun getFile(@Query("file_id") fileId: String): Single<Response<TelegramFile>>
    }

    /**
     * Every Bot API reply wraps its payload; result is null on failure, and description then says
     * why.
     */
    class Response<T>(val ok: Boolean, val result: T?, val description: String?)
    class Update(@SerializedName("update_id") val updateId: Long, val message: Message?)
    class Message(val from: From?, val chat: TelegramChat, val text: String?)
    class From(val id: Int, @SerializedName("first_name") val firstName: String?, @SerializedName("last_name") val lastName: String?, val username: String?)
    class TelegramChat(val id: Long, val title: String?, @SerializedName("first_name") val firstName: String?, val username: String?)
    class TelegramFile(@SerializedName("file_path") val filePath: String)
    class OutMessage(@SerializedName("chat_id") val chatId: Long, val text: String, @SerializedName("reply_markup") val replyMarkup: Keyboard?)
    class Keyboard(val keyboard: List<List<String>>, @SerializedName("resize_keyboard") val resizeKeyboard: Boolean)

    /**
     * Volatile so the polling thread sees the null set by stop at once and leaves its loop.
     */
    @Volatile
    private var polling: Thread? = null

    private val url get() = config.getApiUrl(BotType.Telegram)
    /**
     * Built fresh on every access; reading token throws IllegalStateException when no Telegram
     * token is configured.
     */
    private val api get() = createApi("${url}bot$token/", client, Api::class.java)
    private val token get() = config.getBotConfig(BotType.Telegram)?.botToken ?: throw IllegalStateException("no Telegram token")

    @Synchronized
    override fun start() {
        // Does nothing if a poller is already running or no token is configured.
        if (polling != null || config.getBotConfig(BotType.Telegram)?.botToken == null) return
        // The thread is created unstarted and stored in polling before it starts, so its identity
        // check in poll passes on the first iteration.
        thread(start = false, isDaemon = true, name = TAG) { poll() }.also { polling = it }.start()
    }

    @Synchronized
    override fun stop() {
        polling?.interrupt()
        polling = null
    }

    /**
     * offset starts at zero on each start, so updates the server still holds unacknowledged are
     * delivered again.
     */
    private fun poll() {
        var offset = 0L
        // Runs only while this thread is the registered poller; stop, or a stop followed by a new
        // start, ends it.
        while (polling == Thread.currentThread()) {
            try {
                for (update in api.getUpdates(offset, POLL_TIMEOUT).result()) {
                    // offset moves past each update before the update is handled, so one whose
                    // handling throws is not fetched again.
                    offset = update.updateId + 1
                    update.message?.let { receive(it) }
                }
            } catch (e: Exception) {
                Logger.log(TAG, e)
                // After any failure, the loop waits RETRY_DELAY before polling again; an interrupt
                // during that wait ends the thread at once.
                try {
                    Thread.sleep(RETRY_DELAY)
                } catch (interrupted: InterruptedException) {
                    return
                }
            }
        }
    }

    private fun receive(message: Message) {
        // Messages without a sender are dropped.
        val from = message.from ?: return
        // The display name is the first and last name joined by a space, else the username, else
        // the numeric id. Example: only a first name "Ann" gives "Ann".
        val name = listOfNotNull(from.firstName, from.lastName).joinToString(" ").ifEmpty { from.username ?: from.id.toString() }
        // CommandManager comes through a Provider, so it is fetched only when the first message
        // arrives.
        commandManager.get().handle(Request(User(BotType.Telegram, from.id, message.chat.id, name, from.username), message.text))
    }

    override fun send(message: TextMessage) {
        // Buttons are laid out three per row; for example, five buttons become rows of 3 and 2.
        val keyboard = message.menu?.let { Keyboard(it.buttons.chunked(KEYBOARD_COLUMNS), true) }
        api.sendMessage(OutMessage(message.receiver.chatId, message.text, keyboard)).result()
    }

    override fun getChat(chatId: String): Chat = api.getChat(chatId).result().let {
        // The chat title falls back to the first name, then the username, then the id.
        Chat(it.id, it.title ?: it.firstName ?: it.username ?: it.id.toString())
    }

    /** Fetches the file into the cache folder. */
    override fun downloadFile(fileId: Int): Observable<DownloadStatus> = Observable.fromCallable {
        val path = api.getFile(fileId.toString()).result().filePath
        val file = File(context.cacheDir, path.substringAfterLast('/'))
        // Files come from <api url>file/bot<token>/<path>, outside the Retrofit base URL, so they
        // are fetched with OkHttp directly.
        client.newCall(okhttp3.Request.Builder().url("${url}file/bot$token/$path").build()).execute().use { response ->
            if (!response.isSuccessful) throw IOException("HTTP ${response.code}")
            file.outputStream().use { response.body!!.byteStream().copyTo(it) }
        }
        DownloadStatus(file, 1f, true)
    }

    /**
     * Blocks the calling thread; a missing result becomes an IOException carrying the API's
     * description.
     */
    private fun <T> Single<Response<T>>.result(): T = blockingGet().let { it.result ?: throw IOException(it.description) }

    companion object {
        private const val TAG = "TelegramBot"
        // Seconds a poll waits for messages: under OkHttp's 10 s read timeout.
        private const val POLL_TIMEOUT = 8
        /**
         * Milliseconds to wait after a failed poll.
         */
        private const val RETRY_DELAY = 3000L
        private const val KEYBOARD_COLUMNS = 3
    }
}
