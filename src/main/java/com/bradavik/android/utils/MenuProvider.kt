/*
 * Reads and writes the bot's custom menu in storage. Without a saved menu, getMenu builds a fresh
 * default on each call and does not save it.
 */
package com.bradavik.android.utils

import com.bradavik.android.bot.CommandManager
import com.bradavik.android.data.repository.base.PaperStorage
import com.bradavik.android.models.Category
import javax.inject.Inject
import javax.inject.Provider
import javax.inject.Singleton

/**
 * The bot's reply keyboard: the saved custom menu, or a default root category with every command.
 */
@Singleton
class MenuProvider @Inject constructor(private val commandManager: Provider<CommandManager>) {
    private val storage = PaperStorage("menu")

    fun getCustomMenu(): Category? = storage.read(KEY)

    fun getMenu(): Category = getCustomMenu() ?: Category().apply {
        // The command manager is fetched from its Provider only here, when a default menu is
        // needed.
        commandManager.get().getCommands().forEach { addCommand(it.fullName) }
    }

    fun saveMenu(category: Category) = storage.write(KEY, category)

    /**
     * After this, getCustomMenu gives null and getMenu falls back to the default.
     */
    fun resetMenu() = storage.delete(KEY)

    companion object {
        private const val KEY = "menu"
    }
}
