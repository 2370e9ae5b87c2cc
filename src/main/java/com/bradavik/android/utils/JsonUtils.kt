/*
 * One shared Gson instance turning any value, null included, into JSON text.
 */
package com.bradavik.android.utils

import com.google.gson.Gson

object JsonUtils {
    private val gson = Gson()

    fun toJson(value: Any?): String = gson.toJson(value)
}
