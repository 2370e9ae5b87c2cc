/*
 * startMigration has an empty body, so calling it changes nothing.
 */
package com.bradavik.android.migration

import javax.inject.Inject

class MigrationHelper @Inject constructor() {
    fun startMigration() {
    }
}
