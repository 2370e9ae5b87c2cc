package com.bradavik.android.models

/**
 * A stateless request runs its command without the user's saved dialog state and saves none.
 */
class Request(
        val user: User,
        val text: String?,
        val stateless: Boolean = false
)
