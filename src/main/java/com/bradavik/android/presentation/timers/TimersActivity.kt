/*
 * Lists the saved timers, one row per timer with its name and command, an enabled switch and a
 * remove button. The presenter fills the list through populate. refresh runs on every resume, so
 * edits made in the timer editor show on return. Tapping a row opens that timer in the editor, and
 * the add button opens the editor with no timer.
 */
package com.bradavik.android.presentation.timers

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.CompoundButton
import android.widget.LinearLayout
import android.widget.TextView
import com.bradavik.android.models.CommandTimer
import com.bradavik.android.presentation.Navigator
import com.bratevik.androidtelegrambot.R
import dagger.android.support.DaggerAppCompatActivity
import javax.inject.Inject

class TimersActivity : DaggerAppCompatActivity(), TimersView {

    @Inject
    lateinit var presenter: TimersPresenter
    @Inject
    lateinit var navigator: Navigator

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_timers)
        setTitle(R.string.timers_view_title)
        presenter.attachView(this)
        findViewById<View>(R.id.addButton).setOnClickListener { navigator.openTimer(this, null) }
    }

    override fun onResume() {
        super.onResume()
        // Also runs on first start, since onResume follows onCreate.
        presenter.refresh()
    }

    override fun onDestroy() {
        presenter.destroy()
        super.onDestroy()
    }

    override fun populate(list: List<CommandTimer>) {
        val container = findViewById<LinearLayout>(R.id.timersContainer)
        container.removeAllViews()
        list.forEach { timer ->
            val row = LayoutInflater.from(this).inflate(R.layout.item_timer, container, false)
            row.findViewById<TextView>(R.id.timerName).apply {
                text = getString(R.string.timers_view_item, timer.name, timer.command)
                setOnClickListener { navigator.openTimer(this@TimersActivity, timer) }
            }
            row.findViewById<CompoundButton>(R.id.timerEnabled).apply {
                // Set before the listener, so building the row does not report a change.
                isChecked = timer.enabled
                setOnCheckedChangeListener { _, isChecked ->
                    timer.enabled = isChecked
                    presenter.updateTimer(timer)
                }
            }
            row.findViewById<View>(R.id.removeTimerButton).setOnClickListener { presenter.removeTimer(timer) }
            container.addView(row)
        }
    }
}
