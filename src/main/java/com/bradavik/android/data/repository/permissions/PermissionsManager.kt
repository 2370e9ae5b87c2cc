/*
 * Stores a per-user, per-command allow flag that CommandManager checks before running a command.
 */
package com.bradavik.android.data.repository.permissions

import com.bradavik.android.bot.commands.Command
import com.bradavik.android.data.repository.base.PaperStorage
import com.bradavik.android.models.User
import javax.inject.Inject
import javax.inject.Singleton

/**
 * Which commands each user may run. Nothing is allowed until it is granted.
 */
@Singleton
class PermissionsManager @Inject constructor() {
    private val storage = PaperStorage("permissions")

    fun hasPermission(command: Command, user: User) = storage.read<Boolean>(key(command, user)) ?: false

    fun grantPermission(command: Command, user: User, allowed: Boolean) = storage.write(key(command, user), allowed)

    /**
     * Keyed by bot type, user id and the command's short name. Renaming a command therefore
     * forgets its grants, and the same id on two bots is granted separately.
     */
    private fun key(command: Command, user: User) = "${user.botType}_${user.id}_${command.name}"
}
