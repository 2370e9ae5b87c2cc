/*
 * A mutable log record whose type defaults to In and whose date defaults to its creation time.
 */
package com.bradavik.android.models

import java.util.Date

class LogEntry {
    var user: String = ""
    var text: String = ""
    var type: LogEntryType = LogEntryType.In
    var date: Date = Date()
}
