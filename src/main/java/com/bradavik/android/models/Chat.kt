package com.bradavik.android.models

/**
 * Equality needs both id and name to match.
 */
data class Chat(
    val id: Long,
    val name: String
)
