@file:JvmName("CommandTimerKt")

package com.bradavik.android.models

import com.bratevik.androidtelegrambot.R

/**
 * The when is exhaustive, so a new Interval entry needs a string here.
 */
fun Interval.getNameRes() = when (this) {
    Interval.NotSet -> R.string.timer_view_interval_not_set
    Interval._5Min -> R.string.timer_view_interval_5min
    Interval._10Min -> R.string.timer_view_interval_10min
    Interval._30Min -> R.string.timer_view_interval_30min
    Interval._1Hour -> R.string.timer_view_interval_1hour
    Interval._3Hour -> R.string.timer_view_interval_3hour
    Interval._6Hour -> R.string.timer_view_interval_6hour
    Interval._12Hour -> R.string.timer_view_interval_12hour
    Interval._1Day -> R.string.timer_view_interval_1day
    Interval._1Week -> R.string.timer_view_interval_1week
    Interval._2Week -> R.string.timer_view_interval_2week
}

/**
 * Only an exact match finds an entry; any other value, e.g. 120000, falls back to NotSet.
 */
fun Long.toRepeatInterval() = Interval.values().firstOrNull { it.value == this } ?: Interval.NotSet
