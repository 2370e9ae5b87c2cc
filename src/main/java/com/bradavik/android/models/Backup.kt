package com.bradavik.android.models

/**
 * Every field is nullable with no default, so each must be passed explicitly.
 */
data class Backup(
    var botsConfig: Map<BotType, BotConfig>?,
    var users: List<UserData>?,
    var notificationFilters: List<NotificationFilter>?,
    var aliases: List<Alias>?,
    var timers: List<CommandTimer>?,
    var eventFilters: EventFilters?,
    var taskerTasks: List<String>?,
    var keyboard: Category?,
    var proxySettings: ProxySettings?,
    var scriptsEnabled: Boolean?
)
