/*
 * Base class for chat commands, holding the names CommandManager matches text against and the
 * state hooks it calls around each request.
 */
package com.bradavik.android.bot.commands

import android.content.Context
import com.bradavik.android.models.Request
import com.bradavik.android.utils.Emoji
import com.bradavik.android.utils.icon
import java.io.Serializable

/**
 * A chat command: name is the word typed, localizedName its label, and fullName (emoji and label)
 * what the keyboard shows. getState and restoreState carry an unfinished dialog between requests.
 */
abstract class Command(
        val name: String,
        val localizedName: String,
        private val description: String,
        val emoji: Emoji,
        val flag: Boolean
) {
    /**
     * String resources are read from the context once, at construction.
     */
    constructor(context: Context, name: Int, localizedName: Int, description: Int, emoji: Emoji, flag: Boolean) :
            this(context.getString(name), context.getString(localizedName), context.getString(description), emoji, flag)

    /**
     * Rebuilt on each access from the emoji's icon and the label.
     */
    val fullName: String get() = "${icon(emoji)} $localizedName"

    fun getDescription(): String = description

    abstract fun getState(): Serializable?

    abstract fun restoreState(state: Serializable?)

    /**
     * When a dialog continues, restoreState is called before this, and getState is read right
     * after it returns.
     */
    abstract fun handle(request: Request)
}
