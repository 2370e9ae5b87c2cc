package com.bradavik.android.presentation

import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.EditText
import android.widget.Switch
import android.widget.TextView
import com.bradavik.android.app
import com.bradavik.android.bot.commands.VolumeCommand
import com.bradavik.android.bot.commands.WifiCommand
import com.bradavik.android.botManager
import com.bradavik.android.data.repository.permissions.PermissionsManager
import com.bradavik.android.idleUntil
import com.bradavik.android.models.BotType
import com.bradavik.android.models.User
import com.bradavik.android.presentation.access.permissions.PermissionsActivity
import com.bradavik.android.presentation.keyboard.KeyboardActivity
import com.bradavik.android.Telegram
import com.bradavik.android.utils.MenuProvider
import com.bratevik.androidtelegrambot.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import javax.inject.Provider

@RunWith(RobolectricTestRunner::class)
class ScreensTest {
    @get:Rule
    val telegram = Telegram()
    private val server get() = telegram.server
    private val user = User(BotType.Telegram, 7, 7, "Ann", "ann")
    private val volume by lazy { VolumeCommand(app()) }
    private val wifi by lazy { WifiCommand(app()) }

    private fun ViewGroup.rows() = (0 until childCount).map { getChildAt(it) }

    /** The bot's n-th answer in the chat, text and buttons. */
    private fun say(text: String, n: Int): Pair<String, List<String>?> {
        // n counts replies since the chat began, so each call passes one more than the last.
        server.userWrites(7, "Ann", text, "ann")
        return server.sentTo(7, n)[n - 1].let { it.text to it.keyboard?.flatten() }
    }

    @Test
    fun permissionsListFilterGrantAndSwitchAll() {
        // The screen shows permissions for the user passed in EXTRA_USER.
        val a = Robolectric.buildActivity(PermissionsActivity::class.java, Intent(app(), PermissionsActivity::class.java)
            .putExtra(PermissionsActivity.EXTRA_USER, user)).setup().get()
        val list = a.findViewById<ViewGroup>(R.id.permissionsContainer)
        fun flags() = list.rows().map { (it as Switch).text.toString() to it.isChecked }
        idleUntil { list.childCount == 2 }
        assertEquals(listOf(volume.fullName to false, wifi.fullName to false), flags())
        // A filter with a leading space and capitals is expected to leave only the Wi-Fi row.
        a.findViewById<EditText>(R.id.filter).setText(" WI")
        idleUntil { list.childCount == 1 }
        // Clicking the switch grants wifi to Ann.
        list.getChildAt(0).performClick()
        assertEquals(listOf(wifi.fullName to true), flags())
        val refusal = a.getString(R.string.response_no_permission)
        val states = listOf(R.string.response_wifi_is_on, R.string.response_wifi_is_off).map { a.getString(it) }
        // Either state shows that the command ran, since the Wi-Fi state is not set here; volume
        // is still refused.
        assertTrue(say("wifi", 1).first in states)
        assertEquals(refusal, say("volume", 2).first)
        val all = a.findViewById<View>(R.id.switchAllButton)
        a.findViewById<EditText>(R.id.filter).setText("")
        // The filter is cleared so that the button acts on both rows. The first click grants all
        // and the second revokes all, and each is awaited both on screen and in
        // PermissionsManager.
        for (allowed in listOf(true, false)) {
            all.performClick()
            idleUntil { flags().all { it.second == allowed } && PermissionsManager().hasPermission(volume, user) == allowed }
            assertEquals(listOf(volume.fullName to allowed, wifi.fullName to allowed), flags())
            assertEquals(allowed, PermissionsManager().hasPermission(wifi, user))
        }
    }

    @Test
    fun keyboardEditsBecomeTheBotMenuAndDefaultRestoresIt() {
        val a = Robolectric.buildActivity(KeyboardActivity::class.java).setup().get()
        val list = a.findViewById<ViewGroup>(R.id.keyboardContainer)
        val name = a.findViewById<EditText>(R.id.nameInput)
        fun click(row: Int, id: Int) = list.getChildAt(row).findViewById<View>(id).performClick()
        // Starts from the default menu's two command rows.
        idleUntil { list.childCount == 2 }
        name.setText("Sound")
        a.findViewById<View>(R.id.addCategoryButton).performClick()
        // The new category is row 0, and opening it titles the screen with its name.
        click(0, R.id.itemName)
        assertEquals("Sound", a.title)
        name.setText("volume")
        a.findViewById<View>(R.id.addCommandButton).performClick()
        // Back from the category returns to the top level, which the next steps edit.
        a.onBackPressed()
        name.setText("Audio")
        click(0, R.id.renameButton)
        // The rows are now Audio, volume and wifi, so this removes wifi.
        click(2, R.id.removeButton)
        // A throwing provider, since reading the saved menu is not expected to need it.
        val menu = MenuProvider(Provider { throw IllegalStateException() })
        idleUntil { menu.getCustomMenu()?.commands == listOf(volume.fullName) }
        assertEquals(a.getString(R.string.select) to listOf("Audio", volume.fullName), say("hi", 1))
        // Inside Audio the command keeps the text that was typed, "volume", after Back.
        assertEquals("Audio" to listOf(a.getString(R.string.command_back), "volume"), say("Audio", 2))
        val default = a.findViewById<CheckBox>(R.id.defaultMenu)
        // Ticking default restores the two-row default menu both on screen and in the bot.
        default.performClick()
        idleUntil { list.childCount == 2 && list.getChildAt(1).findViewById<TextView>(R.id.itemName).text == wifi.fullName }
        assertTrue(default.isChecked)
        assertEquals(listOf(volume.fullName, wifi.fullName), say("hi", 3).second)
        // At the top level, Back finishes the screen.
        a.onBackPressed()
        assertTrue(a.isFinishing)
    }
}
