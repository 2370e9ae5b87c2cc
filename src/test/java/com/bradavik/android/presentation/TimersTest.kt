package com.bradavik.android.presentation

import android.app.AlarmManager
import android.app.TimePickerDialog
import android.content.DialogInterface
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.bradavik.android.app
import com.bradavik.android.botManager
import com.bradavik.android.data.repository.timers.TimerManager
import com.bradavik.android.data.repository.users.UsersRepository
import com.bradavik.android.idleUntil
import com.bradavik.android.models.BotType
import com.bradavik.android.models.CommandTimer
import com.bradavik.android.models.Interval
import com.bradavik.android.models.TimerAnswerReceiver
import com.bradavik.android.models.User
import com.bradavik.android.presentation.timers.TimersActivity
import com.bradavik.android.presentation.timers.timer.TimerActivity
import com.bradavik.android.startTelegram
import com.bratevik.androidtelegrambot.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import standin.TelegramServer
import java.util.Calendar

@RunWith(RobolectricTestRunner::class)
class TimersTest {
    /**
     * Set only by tests that start a server, so tearDown stops the bot and the server only then.
     */
    private var server: TelegramServer? = null
    private val timers by lazy { TimerManager(app()) }
    /**
     * Read lazily, so the first read comes after the test's timers exist.
     */
    private val alarms by lazy { shadowOf(app().getSystemService(AlarmManager::class.java)).scheduledAlarms }
    private val bob = TimerAnswerReceiver(BotType.Telegram, 9, "Bob")

    @After
    fun tearDown() {
        server?.let { botManager().stop(); it.stop() }
    }

    private fun timerScreen() = Robolectric.buildActivity(TimerActivity::class.java, Intent(app(), TimerActivity::class.java)).setup().get()

    @Test
    fun listOpenDisableAndRemove() {
        // A one-shot timer a minute ahead and a receiverless hourly timer, both enabled.
        val first = CommandTimer(1, "a", "wifi", triggerAtMillis = System.currentTimeMillis() + 60000)
        timers.put(first)
        timers.put(CommandTimer(2, "b", "volume", repeatIntervalMillis = Interval._1Hour.value))
        val a = Robolectric.buildActivity(TimersActivity::class.java).setup().get()
        val list = a.findViewById<ViewGroup>(R.id.timersContainer)
        fun row(i: Int, id: Int) = list.getChildAt(i).findViewById<View>(id)
        idleUntil { list.childCount == 2 }
        // Row 0 is the first timer, labelled as name, colon, command.
        assertEquals("a: wifi", (row(0, R.id.timerName) as TextView).text.toString())
        row(0, R.id.timerName).performClick()
        // Clicking the name opens the edit screen with the timer in the "timer" extra.
        assertEquals(first, shadowOf(a).nextStartedActivity.getSerializableExtra("timer"))
        row(0, R.id.timerEnabled).performClick()
        row(1, R.id.removeTimerButton).performClick()
        idleUntil { list.childCount == 1 }
        assertEquals(listOf(first.copy(enabled = false)), timers.list())
        // The last test shows that a receiverless repeating timer does get an alarm, so zero
        // alarms here means that disabling and removing both cancel.
        assertEquals(0, alarms.size)
    }

    @Test
    fun timerSaveChecksNameCommandTimeThenSaves() {
        UsersRepository().putUser(User(BotType.Telegram, 9, 9, "Bob"))
        UsersRepository().putUser(User(BotType.Telegram, 8, 0, "Unreachable"))
        val a = timerScreen()
        val users = a.findViewById<ViewGroup>(R.id.usersContainer)
        idleUntil { users.childCount > 0 }
        // The second user, with 0 in the third place, is not offered, so only Bob is.
        assertEquals(1, users.childCount)
        val (name, command, time) = listOf(R.id.timerName, R.id.timerCommand, R.id.timeButton).map { a.findViewById<TextView>(it) }
        fun save() = a.findViewById<View>(R.id.saveButton).performClick()
        // Each save reports only the first missing field, in the order name, command, time, and
        // stores nothing.
        save()
        assertEquals(a.getString(R.string.timer_view_name_error), name.error)
        assertNull(command.error)
        // Spaces around the name are trimmed when saved, as the check below shows.
        name.text = " t "
        save()
        assertEquals(a.getString(R.string.timer_view_command_error), command.error)
        assertNull(time.error)
        command.text = "wifi"
        save()
        assertEquals(a.getString(R.string.timer_view_time_error), time.error)
        assertTrue(timers.list().isEmpty())
        time.performClick()
        (ShadowDialog.getLatestDialog() as TimePickerDialog).run {
            // Picks midnight, so the timer is expected at the next 00:00, within a day from now.
            updateTime(0, 0)
            getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        }
        // Picks Bob as the receiver.
        users.getChildAt(0).performClick()
        save()
        // A valid save closes the screen.
        idleUntil { a.isFinishing }
        val saved = timers.list().single()
        assertEquals(listOf("t", "wifi", bob), listOf(saved.name, saved.command, saved.receiver))
        val at = Calendar.getInstance().apply { timeInMillis = saved.triggerAtMillis }
        assertEquals(0, at.get(Calendar.HOUR_OF_DAY) + at.get(Calendar.MINUTE))
        assertTrue(saved.triggerAtMillis - System.currentTimeMillis() in 1..86400000)
        assertTrue(a.isFinishing)
    }

    @Test
    fun receiverByUsernameOrChatId() {
        // Bob writes with username bob, so he can be found as "@bob" or by chat id 9.
        server = startTelegram().apply { userWrites(9, "Bob", "hi", "bob") }
        val a = timerScreen()
        val shown = a.findViewById<TextView>(R.id.receiverName)
        // Waits for the screen to bind its receiver label.
        idleUntil { shown.text.isNotEmpty() }
        for (text in listOf("@bob", "9")) {
            a.findViewById<View>(R.id.clearReceiverButton).performClick()
            assertEquals(a.getString(R.string.timer_view_no_receiver), shown.text.toString())
            a.findViewById<TextView>(R.id.receiverInput).text = text
            a.findViewById<View>(R.id.findReceiverButton).performClick()
            // The lookup finishes later, so the test waits for the presenter's timer to get its
            // receiver.
            idleUntil { a.presenter.timer.receiver != null }
            assertEquals(bob, a.presenter.timer.receiver)
            assertEquals("Bob", shown.text.toString())
        }
    }

    @Test
    fun enabledTimersAreArmedAndFireToTheReceiver() {
        // The bot writes only to a chat whose user wrote first.
        server = startTelegram().apply { userWrites(9, "Bob", "hi", "bob"); sentTo(9, 1) }
        val now = System.currentTimeMillis()
        timers.put(CommandTimer(1, "t", "wifi", bob, triggerAtMillis = now + 60000))
        // Repeating with no trigger time, so the first alarm is expected one interval after now,
        // within 10 s of slack.
        timers.put(CommandTimer(2, "r", "wifi", repeatIntervalMillis = Interval._5Min.value))
        // Disabled, so it gets no alarm and only two alarms are scheduled.
        timers.put(CommandTimer(3, "off", "wifi", triggerAtMillis = now + 60000, enabled = false))
        // Sorting by trigger time puts the one-shot, a minute ahead, before the five-minute
        // repeat.
        val (once, repeating) = alarms.sortedBy { it.triggerAtTime }.also { assertEquals(2, it.size) }
        assertEquals(now + 60000 to 0L, once.triggerAtTime to once.interval)
        assertEquals(Interval._5Min.value, repeating.interval)
        assertTrue(repeating.triggerAtTime - now in Interval._5Min.value..Interval._5Min.value + 10000)
        // Fires the one-shot alarm as AlarmManager would.
        once.operation!!.send()
        // A true condition skips the wait and runs one idle pass of the main looper.
        idleUntil { true }
        // The second message in Bob's chat, after the menu sent for his hi, is the wifi command's
        // reply.
        assertEquals(app().getString(R.string.response_wifi_is_on), server!!.sentTo(9, 2)[1].text)
    }
}
