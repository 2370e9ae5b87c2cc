package com.bradavik.android.models

import android.content.Context
import com.bratevik.androidtelegrambot.R
import com.bradavik.android.data.repository.bot.BotMenu

class Category(
        var name: String = ""
) {
    var commands: MutableList<String> = mutableListOf()
    var subCategories: MutableList<Category> = mutableListOf()

    fun addCommand(command: String) {
        commands.add(command)
    }


    /**
     * Categories with neither commands nor subcategories are dropped, so empty branches never
     * reach the keyboard.
     */
    fun addSubCategory(vararg categories: Category) {
        categories.forEach {
            if (it.commands.isNotEmpty() || it.subCategories.isNotEmpty()) {
                subCategories.add(it)
            }
        }
    }

    /**
     * Unlike the vararg overload, this adds the new empty category without that check.
     */
    fun addSubCategory(name: String) {
        subCategories.add(Category(name))
    }

    /**
     * Order is back item (non-root only), subcategory names, then commands; e.g. subs [A],
     * commands [x], root=false gives [back, A, x].
     */
    fun getKeyboard( context: Context, root: Boolean = false): BotMenu {
        val items = subCategories.map { it.name }.toMutableList()
        if (!root) items.add(0, context.getString(R.string.command_back))
        items.addAll(commands)
        return BotMenu(*items.toTypedArray())
    }
}
