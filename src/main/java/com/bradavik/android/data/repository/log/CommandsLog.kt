/*
 * Keeps a capped, timestamp-keyed log of incoming requests and outgoing bot messages in a
 * PaperStorage. logMessage and logRequest look up a display name through UsersRepository, fall
 * back to the chat id or the request's own name, and pass the text to add. add evicts a key once
 * the limit is reached and writes a new LogEntry. list reads every key back, skips entries that
 * read as null and orders them newest first.
 */
package com.bradavik.android.data.repository.log

import android.content.Context
import com.bradavik.android.data.repository.base.PaperStorage
import com.bradavik.android.data.repository.bot.BotMessage
import com.bradavik.android.data.repository.bot.TextMessage
import com.bradavik.android.data.repository.users.UsersRepository
import com.bradavik.android.models.LogEntry
import com.bradavik.android.models.LogEntryType
import com.bradavik.android.models.Request
import java.util.Date

class CommandsLog(private val context: Context,
                  private val storage: PaperStorage,
                  private val usersRepository: UsersRepository) {

    fun add(user: String, text: String, type: LogEntryType) {
        val existKeys = storage.keys()
        // Once 10000 keys exist, the first key that keys() returns is deleted before the write.
        // Whether that key is the oldest depends on the order keys() gives.
        if (existKeys.size >= MAX_LOG_SIZE) {
            storage.delete(existKeys[0])
        }

        val logEntry = LogEntry()
        logEntry.user = user
        logEntry.text = text
        logEntry.type = type
        logEntry.date = Date()
        // The key is the entry's creation time in milliseconds, or the next one free, so an entry
        // of the same millisecond does not overwrite another.
        storage.write(generateSequence(logEntry.date.time) { it + 1 }.first { it.toString() !in existKeys }.toString(), logEntry)
    }

    fun list(): List<LogEntry> {
        val items = mutableListOf<LogEntry>()
        val existKeys = storage.keys()
        for (key in existKeys.reversed()) {
            val item = storage.read<LogEntry>(key)
            item?.let { items.add(it) }
        }
        // The loop's reversed key order does not carry through, because this sort by date sets the
        // final order.
        return items.sortedByDescending { it.date }
    }

    fun logMessage(message: BotMessage) {
        val botType = message.receiver.botType
        // The chat id goes through its string form to an Int. An id that does not parse as an Int
        // becomes -1 for the lookup.
        val user = usersRepository.getUser(botType, message.receiver.chatId.toString().toIntOrNull() ?: -1)
        if (message is TextMessage) {
            add(user?.displayName ?: message.receiver.chatId.toString(), message.text, LogEntryType.Out)
        } else {
            // Messages that are not text are logged by their type-name string resource instead of
            // by content.
            add(user?.displayName ?: message.receiver.chatId.toString(), context.getString(message.typeName), LogEntryType.Out)
        }
    }

    fun logRequest(request: Request) {
        val user = usersRepository.getUser(request.user.botType, request.user.id)
        add(user?.displayName ?: request.user.displayName, request.text ?: "", LogEntryType.In)
    }

    fun clear() {
        storage.clear()
    }

    companion object {
        private const val MAX_LOG_SIZE = 10000
    }
}
