package com.bradavik.android.models

/**
 * Phone is stored exactly as given, with no validation or normalization here.
 */
class MissedCallEvent(val phone: String) : Event()
