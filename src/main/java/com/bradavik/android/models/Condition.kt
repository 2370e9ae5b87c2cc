package com.bradavik.android.models

import java.io.Serializable

/**
 * Unlike the other fields, regex is fixed once the condition is built.
 */
data class Condition(
    var text: String = "",
    var type: ConditionType = ConditionType.Contains,
    val regex: Boolean = false
) : Serializable
