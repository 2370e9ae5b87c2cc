package com.bradavik.android.models

/**
 * Sealed, so a when over events can be exhaustive without an else branch.
 */
sealed class Event
