/*
 * Maps condition types and sources to Android string resource ids for their display labels, under
 * a fixed Java facade class name. These when expressions have no else branch, so a new
 * ConditionType or Source constant will not compile until it gets a branch here.
 */
@file:JvmName("NotificationFilterKt")

package com.bradavik.android.models

import com.bratevik.androidtelegrambot.R

/**
 * Returns a resource id rather than text, so a caller must resolve it through Android resources
 * before showing it.
 */
fun ConditionType.getName(): Int = when (this) {
        ConditionType.Contains -> R.string.notification_filter_type_contains
        ConditionType.NotContains -> R.string.notification_filter_type_not_contains
        ConditionType.TitleMatches -> R.string.notification_filter_type_title_matches
        ConditionType.TitleContains -> R.string.notification_filter_type_title_contains
        ConditionType.TitleNotMatches -> R.string.notification_filter_type_title_not_matches
        ConditionType.TitleNotContains -> R.string.notification_filter_type_title_not_contains
        ConditionType.BodyMatches -> R.string.notification_filter_type_body_matches
        ConditionType.BodyContains -> R.string.notification_filter_type_body_contains
        ConditionType.BodyNotMatches -> R.string.notification_filter_type_body_not_matches
        ConditionType.BodyNotContains -> R.string.notification_filter_type_body_not_contains
    }

/**
 * Body maps to the resource ending in text, not to one named for body.
 */
fun Source.getName(): Int = when (this) {
        Source.All -> R.string.notification_filter_view_variable_type_all
        Source.Title -> R.string.notification_filter_view_variable_type_title
        Source.Body -> R.string.notification_filter_view_variable_type_text
    }
