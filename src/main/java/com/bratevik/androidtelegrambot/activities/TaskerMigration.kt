/*
 * Turns a Bundle of flat string-keyed extras into one Action. The bot-state key wins outright:
 * when present, only the on/off switch is set and nothing else is read. Otherwise a receiver is
 * resolved from a chat id, a user id, or a username, in that priority order, with the last two
 * looked up in UsersRepository. The message-type key then selects the ActionType and a
 * JSON-encoded value built from the related extras. Any exception is logged and the partly filled
 * Action is still returned.
 */
package com.bratevik.androidtelegrambot.activities

import android.os.Bundle

import com.bradavik.android.data.repository.users.UsersRepository
import com.bradavik.android.models.BotType
import com.bradavik.android.models.User
import com.bradavik.android.utils.JsonUtils
import com.bradavik.android.utils.Logger

import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class TaskerMigration @Inject constructor(private val usersRepository: UsersRepository) {

    companion object {
        val EXTRA_MESSAGE_TYPE = "message_type"
        val EXTRA_CORDS = "cords"
        val EXTRA_PATH = "path"
        val MESSAGE_TYPE_LOCATION = "location"
        val MESSAGE_TYPE_AUDIO = "audio"
        val MESSAGE_TYPE_DOCUMENT = "document"
        val MESSAGE_TYPE_VIDEO = "video"
        val MESSAGE_TYPE_PHOTO = "photo"
        val MESSAGE_TYPE_VOICE = "voice"
        val MESSAGE_TYPE_TEXT = "message"
        val EXTRA_PASSWORD = "password"
        val EXTRA_TEXT = "text"
        val EXTRA_POLLING_TYPE = "polling_type"
        val EXTRA_BOT_STATE = "bot_state"
        val EXTRA_CHAT_ID = "chat_id"
        val EXTRA_USER_ID = "user_id"
        val EXTRA_USERNAME = "username"
    }

    /**
     * Starts from the defaults: type Text, null receiver and null value, which is what an empty
     * Bundle yields.
     */
    fun migrate(bundle: Bundle): Action {

        val action = Action()
        try {

            if (bundle.containsKey(EXTRA_BOT_STATE)) {
                // If the key holds something other than a Boolean, getBoolean falls back to the
                // default true, so the result is SwitchTelegramOn.
                if (bundle.getBoolean(EXTRA_BOT_STATE, true))
                    action.type = ActionType.SwitchTelegramOn
                else
                    action.type = ActionType.SwitchTelegramOff
            } else {
                if (bundle.containsKey(EXTRA_CHAT_ID)) {
                    // getLong returns 0 when the value is not a Long; a real id of 0 also takes
                    // the Int path, where getInt returns 0 for a Long, so it stays 0.
                    var chatId = bundle.getLong(EXTRA_CHAT_ID)
                    // The id may have been stored as an Int
                    if (chatId == 0L)
                        chatId = bundle.getInt(EXTRA_CHAT_ID).toLong()
                    // The id is used directly as a Telegram receiver, with its decimal text in the
                    // first field, without checking the repository.
                    action.receiver = Receiver(chatId.toString(),
                            BotType.Telegram,
                            chatId)
                } else if (bundle.containsKey(EXTRA_USER_ID)) {
                    var userId = bundle.getLong(EXTRA_USER_ID)
                    if (userId == 0L)
                        userId = bundle.getInt(EXTRA_USER_ID).toLong()
                    var user: User? = null
                    // Linear scan in which the first user whose chatId equals the id wins; with no
                    // match the receiver stays null.
                    for (u in usersRepository.getUsers()) {
                        if (u.chatId == userId) {
                            user = u
                            break
                        }
                    }
                    if (user != null)
                        action.receiver = Receiver(user.displayName,
                                user.botType,
                                user.chatId)

                } else if (bundle.containsKey(EXTRA_USERNAME)) {
                    val username = bundle.getString(EXTRA_USERNAME)
                    var user: User? = null
                    for (u in usersRepository.getUsers()) {
                        // Kotlin == on strings is an exact, case-sensitive comparison.
                        if (u.username == username) {
                            user = u
                            break
                        }
                    }
                    if (user != null)
                        action.receiver = Receiver(user.displayName,
                                user.botType,
                                user.chatId)
                }

                // Runs independently of receiver resolution, so an Action can end up with a type
                // and value but no receiver; an unrecognised type string leaves type Text and
                // value null.
                if (bundle.containsKey(EXTRA_MESSAGE_TYPE)) {
                    val messageType = bundle.getString(EXTRA_MESSAGE_TYPE)
                    if (messageType != null) {
                        if (messageType == MESSAGE_TYPE_TEXT) {
                            action.type = ActionType.Text
                            // Value is null when the text extra is absent.
                            action.value = bundle.getString(EXTRA_TEXT)
                        } else if (messageType == MESSAGE_TYPE_LOCATION) {
                            val cords = bundle.getString(EXTRA_CORDS)
                            if (cords != null) {
                                // For example, "59.9,10.7," splits to ["59.9","10.7"] once the
                                // trailing empty piece is dropped; spaces are kept, so "59.9,
                                // 10.7" gives the longitude " 10.7".
                                val array = cords.split(",".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                                // Any other piece count, such as "1,2,3", leaves the type as Text
                                // and the value null.
                                if (array.size == 2) {
                                    action.type = ActionType.Location
                                    action.value = JsonUtils.toJson(Location(array[0],
                                            array[1]))

                                }
                            }

                        } else if (messageType == MESSAGE_TYPE_PHOTO) {
                            action.type = ActionType.Photo
                            // A missing path becomes an empty string because FileData.file is
                            // non-null; text stays null. The same applies to each media branch
                            // below.
                            action.value = JsonUtils.toJson(FileData(bundle.getString(EXTRA_PATH)
                                    ?: ""))
                        } else if (messageType == MESSAGE_TYPE_DOCUMENT) {
                            action.type = ActionType.File
                            action.value = JsonUtils.toJson(FileData(bundle.getString(EXTRA_PATH)
                                    ?: ""))
                        } else if (messageType == MESSAGE_TYPE_VIDEO) {
                            action.type = ActionType.Video
                            action.value = JsonUtils.toJson(FileData(bundle.getString(EXTRA_PATH)
                                    ?: ""))
                        } else if (messageType == MESSAGE_TYPE_AUDIO) {
                            action.type = ActionType.Audio
                            action.value = JsonUtils.toJson(FileData(bundle.getString(EXTRA_PATH)
                                    ?: ""))
                        } else if (messageType == MESSAGE_TYPE_VOICE) {
                            action.type = ActionType.Voice
                            action.value = JsonUtils.toJson(FileData(bundle.getString(EXTRA_PATH)
                                    ?: ""))
                        }
                    }
                }
            }
        } catch (e: Exception) {
            // The Action is returned with whatever fields were set before the failure.
            Logger.log("TaskerMigration",e)
        }
        return action
    }
}
