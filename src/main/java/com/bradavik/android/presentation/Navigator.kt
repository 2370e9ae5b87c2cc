/*
 * Injectable helper that opens the timer editor; passing null opens it with no timer, as the add
 * button does.
 */
package com.bradavik.android.presentation

import android.app.Activity
import com.bradavik.android.models.CommandTimer
import com.bradavik.android.presentation.timers.timer.TimerActivity
import javax.inject.Inject

class Navigator @Inject constructor() {
    fun openTimer(activity: Activity, timer: CommandTimer?) = TimerActivity.start(activity, timer)
}
