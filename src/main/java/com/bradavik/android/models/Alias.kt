package com.bradavik.android.models

/**
 * id cannot change after construction; equality compares id, name and command.
 */
data class Alias(
        val id: Long,
        var name: String,
        var command: String
)
