/*
 * Singleton Event with no data, signalling a power connection.
 */
package com.bradavik.android.models

object PowerConnectionEvent : Event()
