package com.bradavik.android.models

/**
 * Size is an Int, so it cannot hold values above 2,147,483,647.
 */
data class FileData(
        val id: Int,
        val size: Int
)
