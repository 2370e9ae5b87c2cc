/*
 * Lets the user build or change one timer and hands it to the presenter to save. The timer arrives
 * as an intent extra, null for a new one, and the presenter answers init with populate, giving the
 * timer, command suggestions and known users. From then on every field writes straight into that
 * timer object, so saving needs nothing read back from the views. The presenter reports problems
 * through populateReceiver, the three field error methods and showError.
 */
package com.bradavik.android.presentation.timers.timer

import android.app.Activity
import android.app.TimePickerDialog
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.AutoCompleteTextView
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.Spinner
import android.widget.TextView
import android.widget.Toast
import com.bradavik.android.models.CommandTimer
import com.bradavik.android.models.Interval
import com.bradavik.android.models.TimerAnswerReceiver
import com.bradavik.android.models.User
import com.bradavik.android.models.getNameRes
import com.bradavik.android.models.toRepeatInterval
import com.bradavik.android.utils.onTextChanged
import com.bratevik.androidtelegrambot.R
import dagger.android.support.DaggerAppCompatActivity
import java.text.DateFormat
import java.util.Calendar
import javax.inject.Inject

/**
 * Edits one timer: name, command, time of day, repeat interval and who gets the answer.
 */
class TimerActivity : DaggerAppCompatActivity(), TimerView {

    @Inject
    lateinit var presenter: TimerPresenter

    /**
     * Views are looked up on each use, not cached, so they only work after setContentView.
     */
    private val nameField get() = findViewById<EditText>(R.id.timerName)
    private val commandField get() = findViewById<AutoCompleteTextView>(R.id.timerCommand)
    private val timeButton get() = findViewById<Button>(R.id.timeButton)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_timer)
        setTitle(R.string.timer_view_title)
        presenter.attachView(this)
        // Null when the screen was opened with no timer, as the add button does.
        presenter.init(intent.getSerializableExtra(EXTRA_TIMER) as CommandTimer?)
    }

    override fun onDestroy() {
        presenter.destroy()
        super.onDestroy()
    }

    override fun populate(timer: CommandTimer, autoComplete: List<String>, users: List<User>) {
        nameField.setText(timer.name)
        // Listeners are added after setText, so filling the field does not write back into the
        // timer.
        nameField.onTextChanged { timer.name = it.trim() }
        commandField.setText(timer.command)
        commandField.setAdapter(ArrayAdapter(this, android.R.layout.select_dialog_item, autoComplete))
        commandField.onTextChanged { timer.command = it.trim() }
        showTime(timer)
        timeButton.setOnClickListener {
            // Starts from now, so the picker opens at the current hour and minute and the date is
            // today.
            val time = Calendar.getInstance()
            TimePickerDialog(this, { _, hour, minute ->
                time.set(Calendar.HOUR_OF_DAY, hour)
                time.set(Calendar.MINUTE, minute)
                time.set(Calendar.SECOND, 0)
                // The next time of day that is still to come.
                if (time.timeInMillis <= System.currentTimeMillis()) time.add(Calendar.DAY_OF_MONTH, 1)
                // Example: at 14:30, picking 09:00 lands on tomorrow and picking 16:00 on today;
                // the stored value is an absolute time.
                timer.triggerAtMillis = time.timeInMillis
                showTime(timer)
            }, time.get(Calendar.HOUR_OF_DAY), time.get(Calendar.MINUTE), true).show()
        }
        findViewById<Spinner>(R.id.intervalSpinner).apply {
            adapter = ArrayAdapter(this@TimerActivity, android.R.layout.simple_spinner_item, Interval.values().map { getString(it.getNameRes()) })
            // The spinner lists Interval.values() in order, so an interval's ordinal is its
            // position and a position maps back to the same constant.
            setSelection(timer.repeatIntervalMillis.toRepeatInterval().ordinal)
            onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
                override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                    // Writes the chosen interval's millisecond value straight into the timer.
                    timer.repeatIntervalMillis = Interval.values()[position].value
                }

                override fun onNothingSelected(parent: AdapterView<*>?) {
                }
            }
        }
        val usersContainer = findViewById<LinearLayout>(R.id.usersContainer)
        usersContainer.removeAllViews()
        users.forEach { user ->
            usersContainer.addView(Button(this).apply {
                text = user.displayName
                // Each listed user gets a button that makes that user the receiver.
                setOnClickListener { presenter.setReceiver(user) }
            })
        }
        populateReceiver(timer.receiver)
        // Set only now that the presenter's timer is there.
        findViewById<View>(R.id.saveButton).setOnClickListener { presenter.save() }
        findViewById<View>(R.id.clearReceiverButton).setOnClickListener { presenter.clearReceiver() }
        findViewById<View>(R.id.findReceiverButton).setOnClickListener {
            val text = findViewById<EditText>(R.id.receiverInput).text.toString().trim()
            // Text that parses as a Long goes to the Long overload, anything else, empty text
            // included, to the String one: "42" takes the first, "abc" the second.
            text.toLongOrNull()?.let { presenter.setReceiver(it) } ?: presenter.setReceiver(text)
        }
    }

    private fun showTime(timer: CommandTimer) {
        // A triggerAtMillis of 0 means no time has been picked yet.
        timeButton.text = if (timer.triggerAtMillis == 0L) getString(R.string.timer_view_time_not_set)
        else DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT).format(timer.triggerAtMillis)
        // Clears an earlier time error once a time is shown.
        timeButton.error = null
    }

    override fun populateReceiver(receiver: TimerAnswerReceiver?) {
        // With no receiver, a placeholder text is shown instead of a name.
        findViewById<TextView>(R.id.receiverName).text = receiver?.name ?: getString(R.string.timer_view_no_receiver)
    }

    override fun showError(e: Throwable) {
        // Keeps the default logging, then also shows the message to the user.
        super.showError(e)
        Toast.makeText(this, e.message, Toast.LENGTH_LONG).show()
    }

    override fun showNameError() {
        nameField.error = getString(R.string.timer_view_name_error)
    }

    override fun showCommandError() {
        commandField.error = getString(R.string.timer_view_command_error)
    }

    override fun showTimeError() {
        timeButton.error = getString(R.string.timer_view_time_error)
    }

    companion object {
        private const val EXTRA_TIMER = "timer"

        fun start(activity: Activity, timer: CommandTimer?) {
            // A null timer is read back as null in onCreate.
            activity.startActivity(Intent(activity, TimerActivity::class.java).putExtra(EXTRA_TIMER, timer))
        }
    }
}
