/*
 * Lets TimersPresenter hand the loaded timers to the screen.
 */
package com.bradavik.android.presentation.timers

import com.bradavik.android.models.CommandTimer
import com.bradavik.android.presentation.base.BaseView

interface TimersView: BaseView {
    fun populate(list: List<CommandTimer>)
}
