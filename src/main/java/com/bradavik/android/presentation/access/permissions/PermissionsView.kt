/*
 * Screen contract the permissions presenter drives: progress toggling and the filtered list.
 */
package com.bradavik.android.presentation.access.permissions

import com.bradavik.android.presentation.base.BaseView

interface PermissionsView : BaseView {
    fun populate(permissions: List<Permission>)

    fun showProgress()
    fun hideProgress()
}
