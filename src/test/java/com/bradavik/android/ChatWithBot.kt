/*
 * Starts the Telegram server, grants user 1 the volume and wifi commands, prints how to talk to
 * the bot, waits until time is up, then stops the bot before the server.
 */
package com.bradavik.android

import com.bradavik.android.bot.commands.VolumeCommand
import com.bradavik.android.bot.commands.WifiCommand
import com.bradavik.android.data.repository.permissions.PermissionsManager
import com.bradavik.android.models.BotType
import com.bradavik.android.models.User
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * The README's interactive run, not part of the test suite: the app under Robolectric with its
 * Telegram bot polling a stand-in server on CHAT_PORT for CHAT_SECONDS; user 1 may run every command.
 */
@RunWith(RobolectricTestRunner::class)
class ChatWithBot {

    @Test
    fun chat() {
        val server = startTelegram(System.getenv("CHAT_PORT")?.toInt() ?: 8081)
        val user = User(BotType.Telegram, 1, 1, "User")
        listOf(VolumeCommand(app()), WifiCommand(app())).forEach { PermissionsManager().grantPermission(it, user, true) }
        println("Bot ready: ${server.url}user/send?chat_id=1&text=... sends, ${server.url}user/sent?chat_id=1 reads the replies")
        // CHAT_SECONDS defaults to 300, so the run ends 300000 ms after this line.
        val end = System.currentTimeMillis() + 1000 * (System.getenv("CHAT_SECONDS")?.toLong() ?: 300)
        // The outer loop repeats the wait until the end time has truly passed.
        while (System.currentTimeMillis() < end) idleUntil { System.currentTimeMillis() > end }
        botManager().stop()
        server.stop()
    }
}
