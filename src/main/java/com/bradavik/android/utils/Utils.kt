/*
 * Small helpers shared across the app: splitting command text, sending text replies through the
 * app's bot manager, posting notifications on one channel, and view and text-watcher extensions.
 */
package com.bradavik.android.utils

import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.os.Build
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.TextView
import androidx.core.app.NotificationCompat
import com.bradavik.android.MyApp
import com.bradavik.android.data.repository.bot.BotMenu
import com.bradavik.android.data.repository.bot.TextMessage
import com.bradavik.android.models.BotType
import com.bradavik.android.models.Receiver
import com.bradavik.android.models.Request
import com.bratevik.androidtelegrambot.R

private const val CHANNEL_ID = "bot"

/**
 * The words after the command word: "volume Music 50" gives [Music, 50].
 */
fun getParams(text: String): List<String> = text.trim().split(Regex("\\s+")).drop(1)

fun sendText(request: Request, text: String, menu: BotMenu? = null) {
    // When the app component is not set, nothing is sent and no error is raised.
    MyApp.component?.botManager()?.sendMessage(
            TextMessage(Receiver(request.user.displayName, request.user.botType, request.user.chatId), text, menu))
}

fun sendText(botType: BotType, chatId: Long, text: String) {
    // The receiver gets an empty display name here.
    MyApp.component?.botManager()?.sendMessage(TextMessage(Receiver("", botType, chatId), text))
}

fun showNotification(context: Context, title: String, text: String, icon: Int, id: Int, persistent: Boolean = false) {
    val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
        // Runs on every call; creating a channel that already exists leaves it unchanged.
        manager.createNotificationChannel(NotificationChannel(CHANNEL_ID, context.getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW))
    }
    // A persistent notification is ongoing and cannot be swiped away; reusing an id replaces the
    // earlier notification.
    manager.notify(id, NotificationCompat.Builder(context, CHANNEL_ID)
            .setSmallIcon(icon)
            .setContentTitle(title)
            .setContentText(text)
            .setOngoing(persistent)
            .build())
}

fun cancelNotification(context: Context, id: Int) {
    (context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).cancel(id)
}

fun View.setVisible(visible: Boolean) {
    // GONE, not INVISIBLE, so a hidden view takes no layout space.
    visibility = if (visible) View.VISIBLE else View.GONE
}

fun TextView.onTextChanged(action: (String) -> Unit) {
    addTextChangedListener(object : TextWatcher {
        // Fires after every change, setText included, and passes a null Editable on as empty text.
        override fun afterTextChanged(s: Editable?) = action(s?.toString() ?: "")

        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
        }

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        }
    })
}
