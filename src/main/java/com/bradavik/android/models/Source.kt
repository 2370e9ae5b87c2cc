/*
 * An enum of three choices, All, Title and Body, with no data.
 */
package com.bradavik.android.models

enum class Source {
    All,
    Title,
    Body
}
