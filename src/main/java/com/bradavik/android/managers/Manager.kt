/*
 * Interface for long-running command helpers. Its default methods persist settings in a Paper book
 * named after the implementing class.
 */
package com.bradavik.android.managers

import com.bradavik.android.data.repository.base.PaperStorage

/**
 * Something a command keeps running. Its settings are saved under its class name, so they outlive
 * the app.
 */
interface Manager {
    fun stop(): Boolean

    fun put(key: String, value: Any) = storage().write(key, value)

    /**
     * The cast uses the boxed class, so Int::class.java reads back a stored Integer.
     */
    fun <T : Any> get(key: String, type: Class<T>): T? = type.kotlin.javaObjectType.cast(storage().read(key))

    fun clear() = storage().clear()

    private fun storage() = PaperStorage(javaClass.name)
}
