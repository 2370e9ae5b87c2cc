/*
 * Shows the user's aliases as editable rows and forwards every edit, add and remove to the
 * injected AliasesPresenter. Attaching the view in onCreate makes the presenter load the data and
 * call populate, which rebuilds the rows from the given list. Each row's text watchers write
 * straight into its Alias object and then pass that object to setAlias on each text change. The
 * add and remove buttons go through the presenter, which reloads the list and calls populate
 * again, so every row is rebuilt.
 */
package com.bradavik.android.presentation.aliases

import android.app.Activity
import android.content.Intent
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.MenuItem
import android.widget.ArrayAdapter
import android.widget.AutoCompleteTextView
import android.widget.EditText
import android.widget.ImageView
import androidx.core.content.ContextCompat
import com.bratevik.androidtelegrambot.R
import com.bradavik.android.analytics.AliasesScreen
import com.bradavik.android.analytics.Analytics
import com.bradavik.android.models.Alias
import com.bradavik.android.presentation.Navigator
import com.bradavik.android.utils.setVisible
import dagger.android.support.DaggerAppCompatActivity
import kotlinx.android.synthetic.main.activity_aliases.*
import javax.inject.Inject

class AliasesActivity : DaggerAppCompatActivity(), AliasesView {

    @Inject
    lateinit var presenter: AliasesPresenter
    @Inject
    lateinit var navigator: Navigator

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_aliases)
        Analytics.sendEvent(AliasesScreen)

        // The presenter starts loading in attachView, so the layout must already be set by this
        // point.
        presenter.attachView(this)

        setupToolbar()

        addButton.setOnClickListener {
            presenter.addAlias()
        }
    }

    /**
     * The presenter is destroyed before the activity finishes tearing down, so that its work is
     * stopped first.
     */
    override fun onDestroy() {
        presenter.destroy()
        super.onDestroy()
    }

    private fun setupToolbar() {
        setTitle(R.string.alias_view_title)
        supportActionBar?.apply {
            setDisplayShowHomeEnabled(true)
            setDisplayHomeAsUpEnabled(true)
            setBackgroundDrawable(ColorDrawable(ContextCompat.getColor(this@AliasesActivity, R.color.gray_858585)))
        }
        // The status bar colour is set only on Lollipop and newer, because older versions have no
        // window.statusBarColor.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.statusBarColor = ContextCompat.getColor(this, R.color.gray_858585)
        }
    }

    /**
     * The toolbar's up arrow behaves the same as the back button.
     */
    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        return when (item?.itemId) {
            android.R.id.home -> {
                onBackPressed()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    /**
     * Each call clears the container and inflates one row per alias, so rows from an earlier call
     * never stay. An empty list shows emptyView and hides the container.
     */
    override fun populate(aliases: List<Alias>, variants: List<String>) {
        aliasesContainer.setVisible(aliases.isNotEmpty())
        emptyView.setVisible(aliases.isEmpty())
        aliasesContainer.removeAllViews()
        aliases.forEach {alias ->
            val itemView = LayoutInflater.from(this).inflate(R.layout.item_alias, aliasesContainer, false)
            // The text is set before the watchers are added, so filling a row does not send a save
            // to the presenter.
            itemView.findViewById<EditText>(R.id.aliasName).setText(alias.name)
            itemView.findViewById<AutoCompleteTextView>(R.id.aliasCommand).setText(alias.command)
            // Every command field gets the same suggestion list, which the presenter built from
            // the bot's commands.
            itemView.findViewById<AutoCompleteTextView>(R.id.aliasCommand).setAdapter(ArrayAdapter(this, android.R.layout.select_dialog_item, variants))
            itemView.findViewById<EditText>(R.id.aliasName).addTextChangedListener(object : TextWatcher {
                override fun afterTextChanged(s: Editable?) {
                }

                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                    // A null or whitespace-only name is stored as "". The Alias object is changed
                    // in place before it is saved.
                    alias.name = s?.toString()?.trim() ?: ""
                    presenter.setAlias(alias)
                }

            })
            itemView.findViewById<AutoCompleteTextView>(R.id.aliasCommand).addTextChangedListener(object : TextWatcher {
                override fun afterTextChanged(s: Editable?) {
                }

                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                    // The command is trimmed the same way, so " help " is stored as "help".
                    alias.command = s?.toString()?.trim() ?: ""
                    presenter.setAlias(alias)
                }
            })
            itemView.findViewById<ImageView>(R.id.removeAliasButton).setOnClickListener {
                // Removing an alias makes the presenter reload the list, which rebuilds this
                // container.
                presenter.removeAlias(alias)
            }
            aliasesContainer.addView(itemView)
        }
    }

    companion object {
        /**
         * Opens this screen from another activity without any extras.
         */
        fun start(activity: Activity) {
            activity.startActivity(Intent(activity, AliasesActivity::class.java))
        }
    }
}
