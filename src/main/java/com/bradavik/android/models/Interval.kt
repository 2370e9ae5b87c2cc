package com.bradavik.android.models

/**
 * Values are milliseconds, e.g. _1Hour is 1000 × 60 × 60 = 3,600,000.
 */
enum class Interval(val value: Long) {
    NotSet(0),
    _5Min(1000 * 60 * 5),
    _10Min(1000 * 60 * 10),
    _30Min(1000 * 60 * 30),
    _1Hour(1000 * 60 * 60),
    _3Hour(1000 * 60 * 60 * 3),
    _6Hour(1000 * 60 * 60 * 6),
    _12Hour(1000 * 60 * 60 * 12),
    _1Day(1000L * 3600L * 24L),
    _1Week(1000L * 3600L * 24L * 7L),
    _2Week(1000L * 3600L * 24L * 14L)
}
