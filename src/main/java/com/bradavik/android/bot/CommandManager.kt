/*
 * Turns each incoming request into a command run and keeps per-user state between requests. handle
 * first expands aliases and matches a command by any of its names. If none matches, it falls back
 * to the command of the user's saved dialog, and if there is none, it shows the category menu.
 * Dialog state is stored in a Paper book under the user key, while the menu position lives only in
 * memory.
 */
package com.bradavik.android.bot

import android.content.Context
import com.bradavik.android.bot.commands.Command
import com.bradavik.android.bot.commands.VolumeCommand
import com.bradavik.android.bot.commands.WifiCommand
import com.bradavik.android.data.repository.aliases.AliasesRepository
import com.bradavik.android.data.repository.base.PaperStorage
import com.bradavik.android.data.repository.log.CommandsLog
import com.bradavik.android.data.repository.permissions.PermissionsManager
import com.bradavik.android.data.repository.users.UsersRepository
import com.bradavik.android.models.Category
import com.bradavik.android.models.Request
import com.bradavik.android.utils.MenuProvider
import com.bradavik.android.utils.sendText
import com.bratevik.androidtelegrambot.R
import java.io.Serializable
import javax.inject.Inject
import javax.inject.Provider
import javax.inject.Singleton

/**
 * Runs each incoming request: the command it names, or else the user's unfinished dialog, or else
 * the menu keyboard.
 */
@Singleton
class CommandManager @Inject constructor(
        private val context: Context,
        volume: Provider<VolumeCommand>,
        wifi: Provider<WifiCommand>,
        private val usersRepository: UsersRepository,
        private val aliasesRepository: AliasesRepository,
        private val permissionsManager: PermissionsManager,
        private val menuProvider: MenuProvider,
        private val commandsLog: CommandsLog
) {
    private val commands: List<Provider<out Command>> = listOf(volume, wifi)
    private val dialogs = PaperStorage("dialogs")
    /**
     * The stack of opened menu categories per user key; it is lost when the process ends.
     */
    private val openCategories = HashMap<String, MutableList<Category>>()

    /** New instances each time, so one user's dialog state never reaches another. */
    fun getCommands(): List<Command> = commands.map { it.get() }

    /**
     * Synchronized so requests from the polling thread and from timer broadcasts never interleave
     * over the dialog and menu state.
     */
    @Synchronized
    fun handle(request: Request) {
        commandsLog.logRequest(request)
        val user = request.user
        // Stateless requests, such as timer runs, are not stored as users and neither read nor
        // write dialog state.
        if (!request.stateless) usersRepository.putUser(user)
        val key = "${user.botType}_${user.id}"
        // An alias replaces the text with its command only when its name matches the whole trimmed
        // text, ignoring case. Aliases with an empty name never match.
        val text = (request.text ?: "").trim().let { text ->
            aliasesRepository.getAliases().firstOrNull { it.name.isNotEmpty() && it.name.equals(text, true) }?.command ?: text
        }
        val found = find(text)
        // The saved dialog is used only when the text names no command, so naming a command starts
        // it fresh and its new state overwrites the old dialog.
        val dialog = if (found == null && !request.stateless) dialogs.read<Pair<String, Serializable>>(key) else null
        val command = found?.first ?: dialog?.let { (name, _) -> getCommands().firstOrNull { it.name == name } }
        if (command == null) {
            showMenu(request, text, key)
            return
        }
        // Stateless requests skip the permission check.
        if (!request.stateless && !permissionsManager.hasPermission(command, user)) {
            sendText(request, context.getString(R.string.response_no_permission))
            return
        }
        dialog?.let { command.restoreState(it.second) }
        // The command receives text rewritten to begin with its short name, or the raw text when a
        // dialog continues.
        command.handle(Request(user, found?.second ?: text, request.stateless))
        if (!request.stateless) {
            // A null state ends the dialog by deleting the saved entry.
            command.getState()?.let { dialogs.write(key, command.name to it) } ?: dialogs.delete(key)
        }
    }

    /** The command that text starts with, and the text with the command's name in front. */
    private fun find(text: String): Pair<Command, String>? {
        for (command in getCommands()) {
            for (name in listOf(command.fullName, command.name, command.localizedName)) {
                // Each name matches either the whole text or a leading word followed by a space,
                // ignoring case; fullName is tried before name and localizedName.
                if (text.equals(name, true) || text.startsWith("$name ", true)) {
                    // Example: for a command named "volume", input "VOLUME 50" matches, the
                    // matched name is cut off and the short name put back, giving "volume 50".
                    return command to command.name + text.substring(name.length)
                }
            }
        }
        return null
    }

    /** A category's name opens it, back returns to its parent, and any other text to the root. */
    private fun showMenu(request: Request, text: String, key: String) {
        val root = menuProvider.getMenu()
        val open = openCategories.getOrPut(key) { mutableListOf() }
        // Only subcategories of the currently open category are matched, and only by exact name.
        val sub = (open.lastOrNull() ?: root).subCategories.firstOrNull { it.name == text }
        when {
            sub != null -> open.add(sub)
            // Back with nothing open falls to the else branch and just redraws the root.
            text == context.getString(R.string.command_back) && open.isNotEmpty() -> open.removeAt(open.lastIndex)
            else -> open.clear()
        }
        val category = open.lastOrNull()
        sendText(request, category?.name ?: context.getString(R.string.select),
                (category ?: root).getKeyboard(context, root = category == null))
    }
}
