/*
 * Holds a file path plus optional accompanying text for media actions.
 */
package com.bratevik.androidtelegrambot.activities

data class FileData(var file: String,
                     var text: String? = null)
