/*
 * Wraps one named Paper book, reopening it on every call.
 */
package com.bradavik.android.data.repository.base

import io.paperdb.Paper

/**
 * One Paper book. Keys come back sorted, which is oldest first for the time-based keys in use.
 */
open class PaperStorage(private val name: String) {
    private val book get() = Paper.book(name)

    /**
     * Sorting is by string, so numeric keys of unequal length sort lexically: "10" comes before
     * "9".
     */
    fun keys(): List<String> = book.allKeys.sorted()

    fun delete(key: String) = book.delete(key)

    fun <T> write(key: String, value: T) {
        book.write(key, value)
    }

    fun <T> read(key: String): T? = book.read(key)

    /**
     * Destroys the whole book, removing every key.
     */
    fun clear() = book.destroy()
}
