/*
 * Shows one category of the bot's menu at a time and sends every edit to the presenter, which
 * answers through populate and populateType. The trimmed text of the name field is shared by the
 * add buttons and every rename button, and empty text makes them do nothing. hasPrevious, kept
 * from the last populate, decides whether back returns to the parent category or leaves the
 * screen.
 */
package com.bradavik.android.presentation.keyboard

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.ArrayAdapter
import android.widget.AutoCompleteTextView
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.TextView
import com.bradavik.android.models.Category
import com.bratevik.androidtelegrambot.R
import dagger.android.support.DaggerAppCompatActivity
import javax.inject.Inject

/**
 * Edits the bot's menu keyboard: the open category's subcategories and commands. The name field
 * gives the name to add or rename to.
 */
class KeyboardActivity : DaggerAppCompatActivity(), KeyboardView {

    @Inject
    lateinit var presenter: KeyboardPresenter
    /**
     * True while the shown category has a parent to go back to; set by populate.
     */
    private var hasPrevious = false

    private val nameInput get() = findViewById<AutoCompleteTextView>(R.id.nameInput)
    /**
     * Read fresh on each click, so the buttons use whatever is typed at that moment.
     */
    private val name get() = nameInput.text.toString().trim()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_keyboard)
        presenter.attachView(this)
        findViewById<View>(R.id.addCategoryButton).setOnClickListener { if (name.isNotEmpty()) presenter.addCategory(name) }
        findViewById<View>(R.id.addCommandButton).setOnClickListener { if (name.isNotEmpty()) presenter.addCommand(name) }
        findViewById<View>(R.id.defaultMenu).setOnClickListener {
            // Asks the presenter for the current type on every click rather than reading the
            // checkbox, whose state populateType sets.
            if (presenter.isDefault()) presenter.switchToCustom() else presenter.switchToDefault()
        }
    }

    override fun onDestroy() {
        presenter.destroy()
        super.onDestroy()
    }

    override fun onBackPressed() {
        if (hasPrevious) presenter.back() else super.onBackPressed()
    }

    override fun populate(category: Category, hasPrevious: Boolean, autoCompleteCommands: List<String>) {
        this.hasPrevious = hasPrevious
        // An unnamed category shows the screen's default title.
        title = category.name.ifEmpty { getString(R.string.keyboard_view_title) }
        nameInput.setAdapter(ArrayAdapter(this, android.R.layout.select_dialog_item, autoCompleteCommands))
        val container = findViewById<LinearLayout>(R.id.keyboardContainer)
        container.removeAllViews()
        // Indices count within each list separately: with subcategories [A, B] and command x,
        // renaming B sends updateCategory(1, name) and renaming x sends updateCommand(0, name).
        category.subCategories.forEachIndexed { index, sub ->
            container.addView(row(container, sub.name, { presenter.select(sub) }, { presenter.updateCategory(index, name) }, { presenter.removeCategory(sub) }))
        }
        category.commands.forEachIndexed { index, command ->
            container.addView(row(container, command, null, { presenter.updateCommand(index, name) }, { presenter.removeCommand(command) }))
        }
    }

    private fun row(container: LinearLayout, text: String, open: (() -> Unit)?, rename: () -> Unit, remove: () -> Unit): View {
        val row = LayoutInflater.from(this).inflate(R.layout.item_keyboard, container, false)
        row.findViewById<TextView>(R.id.itemName).apply {
            this.text = text
            // Only subcategory rows get an open action, so command rows are not clickable.
            open?.let { action -> setOnClickListener { action() } }
        }
        row.findViewById<View>(R.id.renameButton).setOnClickListener { if (name.isNotEmpty()) rename() }
        row.findViewById<View>(R.id.removeButton).setOnClickListener { remove() }
        return row
    }

    override fun populateType(isDefault: Boolean) {
        findViewById<CheckBox>(R.id.defaultMenu).isChecked = isDefault
    }
}
