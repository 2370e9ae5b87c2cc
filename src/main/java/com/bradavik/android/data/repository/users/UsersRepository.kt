/*
 * Keeps one record per bot user, keyed by bot type and id, which CommandManager overwrites on
 * every stateful request.
 */
package com.bradavik.android.data.repository.users

import com.bradavik.android.data.repository.base.PaperStorage
import com.bradavik.android.models.BotType
import com.bradavik.android.models.User
import javax.inject.Inject
import javax.inject.Singleton

/**
 * Everyone who wrote to a bot, stored as they last wrote.
 */
@Singleton
class UsersRepository @Inject constructor() {
    private val storage = PaperStorage("users")

    fun getUser(botType: BotType, id: Int): User? = storage.read("${botType}_$id")

    /**
     * Users come back in sorted string-key order, not by name or id.
     */
    fun getUsers(): List<User> = storage.keys().mapNotNull { storage.read<User>(it) }

    fun putUser(user: User) = storage.write("${user.botType}_${user.id}", user)

    /** The bot can reach the user's chat. */
    fun isActivated(user: User) = user.chatId != 0L
}
