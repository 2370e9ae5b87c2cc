/*
 * Shows the list of stored timers. refresh reads every timer from TimerManager inside a Single
 * wrapped by applySchedulers, passes the result to view.populate, and sends failures to
 * onOuterError. removeTimer deletes by id and then refreshes, while updateTimer saves without
 * refreshing.
 */
package com.bradavik.android.presentation.timers

import com.miralio.android.pa.utils.applySchedulers
import com.miralio.android.pa.utils.attachToLifecycle
import com.bradavik.android.data.repository.timers.TimerManager
import com.bradavik.android.models.CommandTimer
import com.bradavik.android.presentation.base.BasePresenter
import io.reactivex.Single
import javax.inject.Inject

class TimersPresenter @Inject constructor(
        private val timerManager: TimerManager): BasePresenter<TimersView>() {

    fun refresh() {
        applySchedulers(Single.fromCallable {
            timerManager.list()
        }).subscribe({
            view.populate(it)
        }, ::onOuterError).attachToLifecycle(this, "refresh")
    }

    fun removeTimer(timer: CommandTimer) {
        // The delete runs on the calling thread before refresh starts, so the list that refresh
        // reloads no longer includes this timer.
        timerManager.delete(timer.id)
        refresh()
    }

    fun updateTimer(timer: CommandTimer) {
        timerManager.put(timer)
    }
}
