/*
 * Describes one serializable notification filter: its name, app list, receivers, nested condition
 * lists, optional template and behaviour flags.
 */
package com.bradavik.android.models

import java.io.Serializable

/**
 * The id defaults to the current time in milliseconds when the object is built, and every list
 * starts as a new empty mutable list.
 */
data class NotificationFilter(
        val id: Long = System.currentTimeMillis(),
        var name: String = "",
        var apps: MutableList<String> = mutableListOf(),
        val receivers: MutableList<Receiver> = mutableListOf(),
        var conditions: MutableList<MutableList<Condition>> = mutableListOf(),
        var template: Template? = null,
        var autoRemove: Boolean = false,
        var resendAnswers: Boolean = false,
        var removeMessageDuplication: Boolean = true,
        var onlyWithAnswerAbility: Boolean = false,
        var newOnly: Boolean? = true
) : Serializable
