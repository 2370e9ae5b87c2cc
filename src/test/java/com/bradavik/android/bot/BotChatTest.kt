package com.bradavik.android.bot

import android.media.AudioManager
import android.media.AudioManager.STREAM_MUSIC
import android.net.wifi.WifiManager
import android.os.Binder
import android.telephony.SmsManager
import com.android.internal.telephony.ISms
import com.bradavik.android.app
import com.bradavik.android.botManager
import com.bradavik.android.bot.commands.VolumeCommand
import com.bradavik.android.bot.commands.WifiCommand
import com.bradavik.android.bot.viber.ViberBot
import com.bradavik.android.bot.viber.ViberBotApi
import com.bradavik.android.data.repository.aliases.AliasesRepository
import com.bradavik.android.data.repository.base.PaperStorage
import com.bradavik.android.data.repository.bot.BotMenu
import com.bradavik.android.data.repository.bot.TextMessage
import com.bradavik.android.data.repository.log.CommandsLog
import com.bradavik.android.data.repository.permissions.PermissionsManager
import com.bradavik.android.data.repository.storage.AppConfig
import com.bradavik.android.data.repository.users.UsersRepository
import com.bradavik.android.idleUntil
import com.bradavik.android.models.*
import com.bradavik.android.Telegram
import com.bradavik.android.utils.MenuProvider
import io.paperdb.Paper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowServiceManager
import standin.TelegramServer
import standin.ViberServer

@RunWith(RobolectricTestRunner::class)
class BotChatTest {
    @get:Rule
    val telegram = Telegram()
    private val server get() = telegram.server
    private val ann = User(BotType.Telegram, 1, 1, "Ann", "ann")
    /**
     * The reply expected for text that no command or menu item takes, such as the final "abc" in
     * volumeDialog.
     */
    private val base = "Something went wrong. Please try again."

    /** User id writes the texts; returns all the bot sent that chat once there are total. */
    private fun chat(id: Int, total: Int, vararg texts: String): List<TelegramServer.Sent> {
        texts.forEach { server.userWrites(id, "U$id", it) }
        // Counts every reply to this chat since the test began, not just the replies to these
        // texts.
        return server.sentTo(id.toLong(), total)
    }

    @Test
    fun wifiDialogPermissionMenuAndAlias() {
        val wifi = WifiCommand(app())
        PermissionsManager().grantPermission(wifi, ann, true)
        AliasesRepository().setAlias(Alias(1, "net", "wifi On"))
        // The replies in turn are: the state, the state after Off, the state again with the other
        // button, OK for Back, the main menu for the unknown "hello", and the alias "net" running
        // "wifi On".
        val sent = chat(1, 6, "wifi", "Off", "wifi", "Back", "hello", "net")
        assertEquals(listOf("Wi-Fi is on.", "Wi-Fi is off.", "Wi-Fi is off.", "OK", "Select", "Wi-Fi is on."), sent.map { it.text })
        assertEquals(listOf(listOf("Off", "Back")), sent[0].keyboard)
        assertEquals(listOf(listOf("On", "Back")), sent[2].keyboard)
        // The main menu puts both commands in one row, with volume first.
        assertEquals(listOf(listOf(VolumeCommand(app()).fullName, wifi.fullName)), sent[4].keyboard)
        assertTrue(app().getSystemService(WifiManager::class.java).isWifiEnabled)
        // Chat 2 got no grant, so the same command is refused.
        assertEquals("You are not allowed to run this command.", chat(2, 1, "wifi")[0].text)
    }

    @Test
    fun customMenuOpensCategoryAndBack() {
        val wifi = WifiCommand(app()).fullName
        // The provider throws if it is used, which this test does not expect.
        MenuProvider { error("unused") }.saveMenu(Category().apply {
            addSubCategory(Category("Net").apply { addCommand(wifi) })
            addCommand("x")
        })
        val sent = chat(1, 3, "Net", "Back", "hi")
        // Opening Net answers with its name and a keyboard led by Back, while Back and unknown
        // text both bring back the top menu.
        assertEquals(listOf("Net", "Select", "Select"), sent.map { it.text })
        assertEquals(listOf(listOf("Back", wifi)), sent[0].keyboard)
        assertEquals(listOf(listOf("Net", "x")), sent[1].keyboard)
    }

    @Test
    fun volumeDialog() {
        PermissionsManager().grantPermission(VolumeCommand(app()), ann, true)
        val audio = app().getSystemService(AudioManager::class.java)
        val max = audio.getStreamMaxVolume(STREAM_MUSIC)
        // Integer division, so level 7 of 15 is expected to show as 46%.
        val music = audio.getStreamVolume(STREAM_MUSIC) * 100 / max
        // Choosing Music gives two replies, its level and OK, so three texts draw four replies.
        val sent = chat(1, 4, "volume", "Music", "50")
        assertTrue(listOf("System", "Ring", "Alarm", "Notification").all { sent[0].text.contains("$it: ") })
        assertTrue(sent[0].text.contains("Music: $music%"))
        assertEquals(listOf(listOf("Music", "Ring", "Alarm"), listOf("Notification", "System", "Cancel")), sent[0].keyboard)
        assertEquals(listOf("Volume: $music%", "OK", "Volume set."), sent.drop(1).map { it.text })
        assertEquals(max / 2, audio.getStreamVolume(STREAM_MUSIC))
        val log = CommandsLog(app(), PaperStorage("log"), UsersRepository()).list()
        // Newest first: each text is logged both in and out under the writer's name.
        assertEquals(listOf("Out Volume set.", "In 50", "Out OK", "Out ${sent[1].text}", "In Music", "Out ${sent[0].text}", "In volume"),
                log.map { "${it.type} ${it.text}" })
        assertTrue(log.all { it.user == "U1" })

        // The levels list (the one reply of many lines) aside.
        val more = chat(1, 12, "volume Music 30", "volume", "Cancel", "50", "volume Music", "20", "abc").drop(4).map { it.text }
        // Totals count from the start of the chat, so drop(4) skips the first dialog. Text sent
        // after Cancel sets no level, and "20" is the last level set.
        assertEquals(max * 20 / 100, audio.getStreamVolume(STREAM_MUSIC))
        // Setting 30% stores max * 30 / 100 and shows it back rounded down: with max 15 that is
        // level 4, shown as 26%.
        assertEquals(listOf("Volume set.", "OK", "Select", "Volume: ${max * 30 / 100 * 100 / max}%", "Select", "Volume set.", base),
                more.filterNot { it.contains("\n") })
    }

    @Test
    fun viberReplyAndApi() {
        val viber = ViberServer("tok", "Bot")
        try {
            AppConfig().apply {
                setApiUrl(BotType.Viber, viber.url)
                setBotConfig(BotType.Viber, BotConfig(botName = "Bot", botToken = "tok"))
            }
            botManager().sendMessage(TextMessage(Receiver("V", BotType.Viber, 7), "hi", BotMenu("A", "B")))
            val msg = viber.awaitSent(1)[0]
            // Viber gets the receiver id as a string and the sender as a name object, and each
            // menu button's text is also its action body.
            assertEquals(listOf("7", "hi", mapOf("name" to "Bot")), listOf(msg["receiver"], msg["text"], msg["sender"]))
            val buttons = (msg["keyboard"] as Map<*, *>)["Buttons"] as List<*>
            assertEquals(listOf("A" to "A", "B" to "B"), buttons.map { (it as Map<*, *>)["Text"] to it["ActionBody"] })

            val api = (botManager().bot(BotType.Viber) as ViberBot).api
            // Status 0 is the success answer, and the account info reports the webhook just set
            // and six event types.
            assertEquals(0, api.setWebhook("tok", ViberBotApi.RequestSetWebhook("https://h/")).blockingGet().status)
            val info = api.getAccountInfo("tok").blockingGet()
            assertEquals(listOf("Bot", "https://h/", 6), listOf(info.name, info.webhook, info.eventTypes.size))
        } finally {
            // Stopped even when an assertion fails, so the server does not outlive the test.
            viber.stop()
        }
    }

    @Test
    fun smsReply() {
        // Robolectric serves no ISms binder, which SmsManager.divideMessage asks for on SDK 35.
        ShadowServiceManager.addBinderService("isms", ISms::class.java, object : ISms.Default() { override fun asBinder() = Binder() })
        botManager().sendMessage(TextMessage(Receiver("S", BotType.Sms, 5550123), "hello"))
        val sms = shadowOf(SmsManager.getDefault())
        // Waits, idling the main looper, until the shadow has recorded a multipart send.
        idleUntil { sms.lastSentMultipartTextMessageParams != null }
        assertEquals("5550123", sms.lastSentMultipartTextMessageParams.destinationAddress)
        // A short text still goes out as a multipart send, in one part.
        assertEquals(listOf("hello"), sms.lastSentMultipartTextMessageParams.parts)
    }

    @Test
    fun logCapDropsOldestAndClearEmpties() {
        // Keyed by millis as CommandsLog keys entries, from now on: the next entry's millisecond is taken.
        val storage = PaperStorage("log")
        val now = System.currentTimeMillis()
        Paper.book("log").let { book -> repeat(10000) { book.write((now + it).toString(), LogEntry()) } }
        val log = CommandsLog(app(), storage, UsersRepository())
        log.logRequest(Request(ann, "hi"))
        val keys = storage.keys()
        // The log holds at most 10000 entries: adding one drops the oldest key, now, so now + 1
        // comes first.
        assertEquals(listOf(10000, "${now + 1}"), listOf(keys.size, keys[0]))
        // The new request is stored under the last key.
        assertEquals("hi", storage.read<LogEntry>(keys.last())!!.text)
        log.clear()
        assertTrue(log.list().isEmpty())
    }
}
