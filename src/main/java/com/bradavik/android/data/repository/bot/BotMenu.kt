/*
 * Holds a reply keyboard as a list of button labels, copied from the given array.
 */
package com.bradavik.android.data.repository.bot

/**
 * The reply keyboard's buttons, in order. BotMenu(array) and BotMenu(*items) give the same menu.
 */
class BotMenu(array: Array<String>) {
    val buttons: List<String> = array.toList()

    constructor(vararg items: CharSequence) : this(items.map { it.toString() }.toTypedArray())
}
