/*
 * Tracks the managers in use, grouped by bot type, in memory only.
 */
package com.bradavik.android.managers

import com.bradavik.android.models.BotType
import javax.inject.Inject
import javax.inject.Singleton

/**
 * The managers running for each bot.
 */
@Singleton
class ManagerHolder @Inject constructor() {
    private val managers = HashMap<BotType, MutableSet<Manager>>()

    fun hold(manager: Manager, botType: BotType) {
        // A set ignores duplicates, so holding the same manager twice needs only one release.
        managers.getOrPut(botType) { mutableSetOf() }.add(manager)
    }

    fun release(manager: Manager, botType: BotType) {
        managers[botType]?.remove(manager)
    }
}
