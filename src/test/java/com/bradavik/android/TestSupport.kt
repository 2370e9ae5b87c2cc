package com.bradavik.android

import android.os.Looper
import com.bradavik.android.bot.BotManager
import com.bradavik.android.data.repository.storage.AppConfig
import com.bradavik.android.models.BotConfig
import com.bradavik.android.models.BotType
import org.junit.rules.ExternalResource
import com.squareup.picasso.Picasso
import org.robolectric.RuntimeEnvironment
import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin
import org.robolectric.Shadows.shadowOf
import standin.TelegramServer

const val TOKEN = "123:test"

fun app() = RuntimeEnvironment.getApplication() as MyApp

fun botManager(): BotManager = MyApp.component!!.botManager()

/** Runs the main looper until the condition holds (at most 10 s). */
fun idleUntil(condition: () -> Boolean) {
    val deadline = System.currentTimeMillis() + 10000
    // Gives up silently after 10 s, so callers assert afterwards. The last idle runs even when the
    // condition already holds.
    while (!condition() && System.currentTimeMillis() < deadline) {
        Thread.sleep(10)
        shadowOf(Looper.getMainLooper()).idle()
    }
    shadowOf(Looper.getMainLooper()).idle()
}

/** A stand-in Telegram server that the app's configured bot polls. */
fun startTelegram(port: Int = 0): TelegramServer {
    val server = TelegramServer(TOKEN, port)
    val config = AppConfig()
    // The config is written before start so that the bot polls this server with TOKEN.
    config.setApiUrl(BotType.Telegram, server.url)
    config.setBotConfig(BotType.Telegram, BotConfig(botToken = TOKEN))
    botManager().start()
    return server
}

/** A stand-in Telegram server and the bot polling it, for each test. */
class Telegram : ExternalResource() {
    lateinit var server: TelegramServer
    private lateinit var bots: BotManager

    override fun before() {
        server = startTelegram()
        // Kept so that after() stops this manager even if a test replaces MyApp.component.
        bots = botManager()
    }

    override fun after() {
        bots.stop()
        server.stop()
    }
}

/**
 * One test JVM starts MyApp many times, but Picasso's singleton may be set once: clear it first.
 * Picasso is touched only after an app has started, as its class cannot load before that.
 */
class ResetPicasso : TestEnvironmentLifecyclePlugin {
    override fun onSetupApplicationState() {
        // Clears the private static field by reflection so that Picasso can set its singleton
        // again.
        if (MyApp.component != null) Picasso::class.java.getDeclaredField("singleton").run {
            isAccessible = true
            set(null, null)
        }
    }
}
