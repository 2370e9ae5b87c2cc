/*
 * Emoji as Unicode code points; icon turns each into a two-char surrogate-pair string.
 */
package com.bradavik.android.utils

enum class Emoji(val code: Int) {
    VOLUME(0x1F50A),
    WIFI(0x1F4F6),
    SHAKE_DETECT(0x1F4F3)
}

fun icon(emoji: Emoji): String = String(Character.toChars(emoji.code))
