/*
 * Shows one menu category, whether back navigation is possible, autocomplete words, and whether
 * the default or custom menu is active.
 */
package com.bradavik.android.presentation.keyboard

import com.bradavik.android.models.Category
import com.bradavik.android.presentation.base.BaseView

interface KeyboardView : BaseView {
    fun populate(category: Category, hasPrevious: Boolean, autoCompleteCommands: List<String>)
    fun populateType(isDefault: Boolean)

    fun finish()
}
