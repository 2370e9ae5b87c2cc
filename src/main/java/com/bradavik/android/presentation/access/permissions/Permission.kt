/*
 * One command and whether the user may run it; isAllowed changes in place.
 */
package com.bradavik.android.presentation.access.permissions

import com.bradavik.android.bot.commands.Command

class Permission(val command: Command, var isAllowed: Boolean)
