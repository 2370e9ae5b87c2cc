/*
 * Persists command timers and mirrors each one into an AlarmManager alarm whose broadcast carries
 * the timer id to TimerReceiver. Every put rewrites the alarm, so saving a timer is also how it is
 * rescheduled or disabled.
 */
package com.bradavik.android.data.repository.timers

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import com.bradavik.android.data.repository.base.PaperStorage
import com.bradavik.android.models.CommandTimer
import javax.inject.Inject
import javax.inject.Singleton

/**
 * Stores the timers and keeps an alarm armed for each enabled one.
 */
@Singleton
class TimerManager @Inject constructor(private val context: Context) {
    private val storage = PaperStorage("timers")

    /**
     * Keys are decimal timer ids, so sorting by id restores the numeric order the string keys
     * lose.
     */
    fun list(): List<CommandTimer> = storage.keys().mapNotNull { get(it.toInt()) }.sortedBy { it.id }

    fun get(id: Int): CommandTimer? = storage.read(id.toString())

    fun delete(id: Int) {
        // The alarm is matched by its request code, the timer id, so it is cancelled even if the
        // timer's data has changed.
        alarmManager().cancel(alarm(id))
        storage.delete(id.toString())
    }

    fun put(timer: CommandTimer) {
        storage.write(timer.id.toString(), timer)
        val alarm = alarm(timer.id)
        // Cancelling first drops any alarm left from an earlier save before a new one is set.
        alarmManager().cancel(alarm)
        if (!timer.enabled) return
        // With no time set, a repeating timer first runs one interval from now.
        val start = if (timer.triggerAtMillis > 0) timer.triggerAtMillis else System.currentTimeMillis() + timer.repeatIntervalMillis
        // A positive interval repeats. Example: an interval of 3600000 with no trigger time first
        // fires an hour from now, then hourly.
        if (timer.repeatIntervalMillis > 0) {
            alarmManager().setRepeating(AlarmManager.RTC_WAKEUP, start, timer.repeatIntervalMillis, alarm)
        } else {
            alarmManager().set(AlarmManager.RTC_WAKEUP, start, alarm)
        }
    }

    /**
     * The next id is one above the largest stored one, starting at 1; the timer is not saved until
     * put.
     */
    fun createTimer() = CommandTimer((list().maxOfOrNull { it.id } ?: 0) + 1)

    private fun alarmManager() = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager

    private fun alarm(id: Int): PendingIntent = PendingIntent.getBroadcast(context, id,
            Intent(context, TimerReceiver::class.java).putExtra(TimerReceiver.EXTRA_ID, id),
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)
}
