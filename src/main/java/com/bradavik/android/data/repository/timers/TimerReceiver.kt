/*
 * Receives timer alarms and runs the timer's command through CommandManager on the receiver's
 * thread.
 */
package com.bradavik.android.data.repository.timers

import android.content.Context
import android.content.Intent
import com.bradavik.android.bot.CommandManager
import com.bradavik.android.models.BotType
import com.bradavik.android.models.Request
import com.bradavik.android.models.User
import dagger.android.DaggerBroadcastReceiver
import javax.inject.Inject

/**
 * A timer's alarm: runs its command as a stateless request whose answer goes to its receiver.
 */
class TimerReceiver : DaggerBroadcastReceiver() {
    @Inject
    lateinit var timerManager: TimerManager
    @Inject
    lateinit var commandManager: CommandManager

    override fun onReceive(context: Context, intent: Intent) {
        // Must run first, because the Dagger base class injects the fields here.
        super.onReceive(context, intent)
        // A missing extra reads as id 0, and a timer that no longer exists ends the broadcast
        // silently.
        val timer = timerManager.get(intent.getIntExtra(EXTRA_ID, 0)) ?: return
        val receiver = timer.receiver
        // The user id is always 0. A timer without a receiver gets a Telegram user with chat id 0,
        // named after the timer.
        val user = User(receiver?.botType ?: BotType.Telegram, 0, receiver?.chatId ?: 0, receiver?.name ?: timer.name)
        commandManager.handle(Request(user, timer.command, stateless = true))
    }

    companion object {
        const val EXTRA_ID = "id"
    }
}
