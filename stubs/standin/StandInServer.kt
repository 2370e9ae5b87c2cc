// Stand-ins for the chat services' servers, for tests and local runs: small HTTP servers on this
// machine's loopback address that keep chats, queue what users write, record what the bot sends
// and serve files. They answer only from that state; nothing is canned.
package standin

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.util.concurrent.Executors

abstract class StandInServer(port: Int) {
    private val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0)
    protected val gson = Gson()
    @Volatile
    protected var running = true

    /** The base URL that the app's settings point at. */
    val url: String get() = "http://${server.address.address.hostAddress}:${server.address.port}/"

    init {
        server.executor = Executors.newCachedThreadPool { Thread(it).apply { isDaemon = true } }
        server.createContext("/") { exchange ->
            try {
                val query = (exchange.requestURI.rawQuery ?: "").split("&").filter { it.contains("=") }
                        .associate { it.substringBefore("=") to URLDecoder.decode(it.substringAfter("="), "UTF-8") }
                val body = exchange.requestBody.readBytes().toString(Charsets.UTF_8)
                val json: Map<String, Any?> = if (body.startsWith("{")) gson.fromJson(body, object : TypeToken<Map<String, Any?>>() {}.type) else emptyMap()
                val (status, response) = handle(exchange, exchange.requestURI.path, query + json)
                val bytes = response as? ByteArray ?: gson.toJson(response).toByteArray()
                exchange.sendResponseHeaders(status, bytes.size.toLong())
                exchange.responseBody.use { it.write(bytes) }
            } finally {
                exchange.close()
            }
        }
        server.start()
    }

    /** Answers one request: its status and a JSON value or raw bytes. */
    protected abstract fun handle(exchange: HttpExchange, path: String, params: Map<String, Any?>): Pair<Int, Any>

    /** Waits (at most 10 s) until items gives at least count, and returns what it gives then. */
    protected fun <T> await(count: Int, items: () -> List<T>): List<T> {
        val deadline = System.currentTimeMillis() + 10000
        while (items().size < count && System.currentTimeMillis() < deadline) Thread.sleep(20)
        return items()
    }

    fun stop() {
        running = false
        server.stop(0)
    }
}

/**
 * The Telegram Bot API for one bot token. Users write through userWrites (or GET /user/send?chat_id=
 * &name=&text=); what the bot sends is in sent (or GET /user/sent).
 */
class TelegramServer(private val token: String, port: Int = 0) : StandInServer(port) {
    class Sent(val chatId: Long, val text: String, val keyboard: List<List<String>>?)

    private val chats = HashMap<Long, Map<String, Any?>>()
    private val updates = ArrayList<Map<String, Any?>>()
    private val files = HashMap<String, ByteArray>()
    val sent: MutableList<Sent> = ArrayList()

    /** A private chat's id is its user's id, as in Telegram. */
    @Synchronized
    fun userWrites(userId: Int, firstName: String, text: String, username: String? = null) {
        val chat = mapOf("id" to userId, "type" to "private", "first_name" to firstName, "username" to username)
        chats[userId.toLong()] = chat
        updates.add(mapOf("update_id" to updates.size + 1, "message" to mapOf(
                "message_id" to updates.size + 1, "date" to System.currentTimeMillis() / 1000, "text" to text,
                "chat" to chat, "from" to mapOf("id" to userId, "first_name" to firstName, "username" to username))))
    }

    @Synchronized
    fun addFile(name: String, bytes: ByteArray): Int {
        files["documents/$name"] = bytes
        return files.size
    }

    /** Waits until count messages were sent to the chat, and returns all that were. */
    fun sentTo(chatId: Long, count: Int) = await(count) { synchronized(sent) { sent.filter { it.chatId == chatId } } }

    override fun handle(exchange: HttpExchange, path: String, params: Map<String, Any?>): Pair<Int, Any> {
        if (path.startsWith("/user/")) {
            val chatId = params["chat_id"].toString().toLong()
            if (path == "/user/send") userWrites(chatId.toInt(), params["name"]?.toString() ?: "User", params["text"].toString())
            return 200 to synchronized(sent) { sent.filter { it.chatId == chatId } }
        }
        if (path.startsWith("/file/bot$token/")) {
            return synchronized(this) { files[path.removePrefix("/file/bot$token/")] }?.let { 200 to it } ?: (404 to error(404, "Not Found"))
        }
        if (!path.startsWith("/bot$token/")) return 401 to error(401, "Unauthorized")
        return when (path.substringAfterLast("/")) {
            "getUpdates" -> {
                // Every stored update from offset on is returned, and limit is ignored, although
                // the Bot API defaults it to 100. A higher offset also deletes nothing here,
                // whereas Telegram drops confirmed updates.
                val offset = params["offset"]?.toString()?.toDouble()?.toLong() ?: 0
                val deadline = System.currentTimeMillis() + 1000 * (params["timeout"]?.toString()?.toDouble()?.toLong() ?: 0)
                while (running && pending(offset).isEmpty() && System.currentTimeMillis() < deadline) Thread.sleep(20)
                200 to ok(pending(offset))
            }
            "sendMessage" -> {
                val chatId = params["chat_id"].toString().toDouble().toLong()
                // As getChat: the bot can write only to a chat whose user wrote to it.
                val chat = synchronized(this) { chats[chatId] } ?: return 400 to error(400, "Bad Request: chat not found")
                @Suppress("UNCHECKED_CAST")
                val keyboard = (params["reply_markup"] as? Map<String, Any?>)?.get("keyboard") as List<List<String>>?
                synchronized(sent) { sent.add(Sent(chatId, params["text"].toString(), keyboard)) }
                200 to ok(mapOf("message_id" to sent.size, "chat" to chat, "text" to params["text"]))
            }
            "getChat" -> {
                val id = params["chat_id"].toString()
                synchronized(this) { chats.values.firstOrNull { it["id"].toString() == id || "@${it["username"]}" == id } }
                        ?.let { 200 to ok(it) } ?: (400 to error(400, "Bad Request: chat not found"))
            }
            "getFile" -> {
                // file_id is read as a 1-based index into the stored file paths, where Telegram
                // issues opaque ids; a non-number or out-of-range id gives 400.
                val path = synchronized(this) { files.keys.toList() }.getOrNull((params["file_id"].toString().toIntOrNull() ?: 0) - 1)
                path?.let { 200 to ok(mapOf("file_id" to params["file_id"], "file_path" to it)) } ?: (400 to error(400, "Bad Request: invalid file_id"))
            }
            else -> 404 to error(404, "Not Found")
        }
    }

    @Synchronized
    private fun pending(offset: Long) = updates.filter { (it["update_id"] as Int) >= offset }

    private fun ok(result: Any?) = mapOf("ok" to true, "result" to result)

    private fun error(code: Int, description: String) = mapOf("ok" to false, "error_code" to code, "description" to description)
}

/**
 * The Viber bot API for one token: the webhook and account info it keeps, and the messages sent.
 */
class ViberServer(private val token: String, private val name: String) : StandInServer(0) {
    private var webhook = ""
    private var eventTypes = listOf<Any?>()
    val sent: MutableList<Map<String, Any?>> = ArrayList()

    override fun handle(exchange: HttpExchange, path: String, params: Map<String, Any?>): Pair<Int, Any> {
        if (exchange.requestHeaders.getFirst("X-Viber-Auth-Token") != token) return 200 to status(2, "invalidAuthToken")
        return when (path) {
            "/pa/set_webhook" -> {
                // Only stores the URL, whereas Viber also sends a webhook event to that URL and
                // fails the call unless it answers.
                webhook = params["url"].toString()
                // A request without event_types gives an empty list here, while Viber then
                // subscribes the account to all event types.
                eventTypes = params["event_types"] as? List<Any?> ?: emptyList()
                200 to status(0, "ok") + ("event_types" to eventTypes)
            }
            "/pa/get_account_info" -> 200 to status(0, "ok") + mapOf(
                    "id" to token.substringBefore("-"), "name" to name, "uri" to name.lowercase(), "icon" to "", "background" to "",
                    "category" to "", "subcategory" to "", "location" to mapOf("lat" to "0", "lon" to "0"), "country" to "",
                    "webhook" to webhook, "event_types" to eventTypes, "subscribers_count" to 0, "members" to emptyList<Any>())
            "/pa/send_message" -> {
                synchronized(sent) { sent.add(params) }
                200 to status(0, "ok") + ("message_token" to sent.size)
            }
            else -> 404 to status(1, "notFound")
        }
    }

    /** Waits until count messages were sent, and returns them. */
    fun awaitSent(count: Int) = await(count) { synchronized(sent) { sent.toList() } }

    private fun status(code: Int, message: String) = mapOf("status" to code, "status_message" to message)
}
