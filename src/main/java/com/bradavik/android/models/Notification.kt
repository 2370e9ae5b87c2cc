/*
 * Holds one notification's key, source package, post time and nullable id, tag, title, text and
 * actions data.
 */
package com.bradavik.android.models

data class Notification (
        val key: String,
        val id: Int?,
        val tag: String?,
        val packageName: String,
        val title: String?,
        val text: String?,
        val postTime: Long,
        val actionsData: ActionsData?
)
