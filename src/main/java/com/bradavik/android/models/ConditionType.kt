package com.bradavik.android.models

/**
 * Each Matches or Contains variant is paired with its Not negation.
 */
enum class ConditionType {
    Contains,
    NotContains,
    TitleMatches,
    TitleContains,
    TitleNotMatches,
    TitleNotContains,
    BodyMatches,
    BodyContains,
    BodyNotMatches,
    BodyNotContains
}
