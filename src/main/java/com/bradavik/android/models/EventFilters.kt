package com.bradavik.android.models

import com.bradavik.android.events.FileChangeEventFilter
import com.bradavik.android.events.LowBatteryEventFilter
import com.bradavik.android.events.MissedCallEventFilter
import com.bradavik.android.events.PowerConnectionEventFilter
import com.bradavik.android.events.SmsEventFilter
import com.bradavik.android.events.UssdEventFilter

/**
 * Every filter is nullable and independent, so any combination may be absent; readers must
 * null-check each one before use.
 */
data class EventFilters(
    val smsFilter: SmsEventFilter?,
    val ussdEventFilter: UssdEventFilter?,
    val callsEventFilter: MissedCallEventFilter?,
    val batteryEventFilter: LowBatteryEventFilter?,
    val powerConnectionEventFilter: PowerConnectionEventFilter?,
    val fileChangeEventFilter: FileChangeEventFilter?
)
