/*
 * Receives the aliases to show together with a list of variant strings.
 */
package com.bradavik.android.presentation.aliases

import com.bradavik.android.models.Alias
import com.bradavik.android.presentation.base.BaseView

interface AliasesView : BaseView {
    fun populate(aliases: List<Alias>, variants: List<String>)
}
