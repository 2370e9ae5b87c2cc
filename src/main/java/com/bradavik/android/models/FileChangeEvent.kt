package com.bradavik.android.models

import java.io.File

/**
 * A plain class, not a data class, so equality is by identity.
 */
class FileChangeEvent(
        var file: File,
        var autoDelete: Boolean
) : Event()
