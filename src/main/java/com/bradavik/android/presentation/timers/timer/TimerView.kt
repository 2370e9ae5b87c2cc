/*
 * Gets the presenter's callbacks: populate after init, populateReceiver with null once cleared,
 * one error per failed save check, and finish after a successful put.
 */
package com.bradavik.android.presentation.timers.timer

import com.bradavik.android.models.CommandTimer
import com.bradavik.android.models.TimerAnswerReceiver
import com.bradavik.android.models.User
import com.bradavik.android.presentation.base.BaseView

interface TimerView : BaseView {
    fun finish()
    fun populate(timer: CommandTimer, autoComplete: List<String>, users: List<User>)
    fun populateReceiver(receiver: TimerAnswerReceiver?)
    fun showNameError()
    fun showCommandError()
    fun showTimeError()
}
