package com.bradavik.android.models

/**
 * A single shared instance carrying no data, so identity comparison suffices.
 */
object LowBatteryEvent : Event()
