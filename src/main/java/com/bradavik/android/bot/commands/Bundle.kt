/*
 * A serializable string-keyed map a command can return from getState.
 */
package com.bradavik.android.bot.commands

import java.io.Serializable

/**
 * A command's saved state: named values.
 */
class Bundle : Serializable {
    private val values = HashMap<String, Serializable?>()

    fun put(key: String, value: Serializable?) {
        values[key] = value
    }

    fun putString(key: String, value: String?) = put(key, value)

    fun getSerializable(key: String): Serializable? = values[key]

    /**
     * Returns null both for a missing key and for a value that is not a String.
     */
    fun getString(key: String): String? = values[key] as? String
}
