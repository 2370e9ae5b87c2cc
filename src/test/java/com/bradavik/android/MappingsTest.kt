package com.bradavik.android

import android.os.Bundle
import com.bradavik.android.data.repository.users.UsersRepository
import com.bradavik.android.models.*
import com.bratevik.androidtelegrambot.activities.Action
import com.bratevik.androidtelegrambot.activities.ActionType
import com.bratevik.androidtelegrambot.activities.ActionType.*
import com.bratevik.androidtelegrambot.activities.TaskerMigration
import com.bratevik.androidtelegrambot.activities.getName
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.Serializable

@RunWith(RobolectricTestRunner::class)
class MappingsTest {

    @Test
    fun taskerBundlesBecomeActions() {
        // Lets the user_id 77 and username "ann" lookups below resolve to Ann's Viber receiver.
        UsersRepository().putUser(User(BotType.Viber, 5, 77, "Ann", "ann"))
        // Each call builds a new repository, so the lookups rely on the user stored above rather
        // than on this instance.
        fun migrate(vararg extras: Pair<String, Serializable>) = TaskerMigration(UsersRepository())
                .migrate(Bundle().apply { extras.forEach { putSerializable(it.first, it.second) } })
        val chat = Receiver("42", BotType.Telegram, 42)
        val ann = Receiver("Ann", BotType.Viber, 77)
        assertEquals(Action(Text, chat, "hi"), migrate("chat_id" to 42L, "message_type" to "message", "text" to "hi"))
        // An Int chat id maps like a Long, and a bundle with no message type or text becomes a
        // plain Text action.
        assertEquals(Action(Text, chat), migrate("chat_id" to 42))
        assertEquals(Action(Text, ann), migrate("user_id" to 77L))
        assertEquals(Action(Text, ann), migrate("username" to "ann"))
        // A bot_state flag wins over the chat id, which the switch action drops.
        assertEquals(Action(SwitchTelegramOff), migrate("bot_state" to false, "chat_id" to 42L))
        assertEquals(Action(SwitchTelegramOn), migrate("bot_state" to true))
        // The trailing comma in cords leaves no third value, and latitude and longitude come out
        // as JSON strings.
        assertEquals(Action(Location, value = """{"latitude":"1.5","longitude":"2.5"}"""),
                migrate("message_type" to "location", "cords" to "1.5,2.5,"))
        mapOf("photo" to Photo, "document" to File, "video" to Video, "audio" to Audio, "voice" to Voice).forEach {
            assertEquals(Action(it.value, value = """{"file":"/p"}"""), migrate("message_type" to it.key, "path" to "/p"))
        }
    }

    @Test
    fun enumsNameDistinctStringsAndKeyboardKeepsOrder() {
        listOf(Interval.values().map { it.getNameRes() }, ConditionType.values().map { it.getName() },
                Source.values().map { it.getName() }, LogEntryType.values().map { it.getName() },
                ActionType.values().map { it.getName() }).forEach { ids ->
            val texts = ids.map { app().getString(it) }.filter { it.isNotBlank() }.toSet()
            // Blank texts are dropped and duplicates merge in the set, so either one makes the
            // sizes differ.
            assertEquals("$texts", ids.size, texts.size)
        }
        Interval.values().forEach { assertEquals(it, it.value.toRepeatInterval()) }
        // 120000 is expected to map to NotSet rather than to any entry.
        assertEquals(Interval.NotSet, 120000L.toRepeatInterval())
        val menu = Category().apply {
            addSubCategory(Category("A").apply { addCommand("x") }, Category("empty"))
            addCommand("y")
        }
        // The empty category gives no button, categories come before commands, and passing true
        // leaves out the leading Back button.
        assertEquals(listOf("A", "y"), menu.getKeyboard(app(), true).buttons)
        assertEquals(listOf("Back", "A", "y"), menu.getKeyboard(app()).buttons)
    }
}
