package com.bradavik.android.models

import com.bratevik.androidtelegrambot.R

enum class LogEntryType {
    In, Out;

    /**
     * Returns a string resource id, not text; resolve it through resources.
     */
    fun getName(): Int = when (this) {
        In -> R.string.log_view_type_in
        Out -> R.string.log_view_type_out
    }

}
