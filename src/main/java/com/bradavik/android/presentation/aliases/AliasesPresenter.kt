/*
 * Loads aliases from AliasesRepository and sends them to AliasesView along with a list of command
 * suggestions, and carries out the view's add, edit and remove requests. Each operation wraps a
 * repository call in a Single, applies applySchedulers, sends failures to onOuterError, and ties
 * the subscription to the presenter under a string key. Adding and removing both call populate
 * again, so the view always shows the list as it is after the change.
 */
package com.bradavik.android.presentation.aliases

import com.miralio.android.pa.utils.applySchedulers
import com.miralio.android.pa.utils.attachToLifecycle
import com.bradavik.android.bot.CommandManager
import com.bradavik.android.data.repository.aliases.AliasesRepository
import com.bradavik.android.models.Alias
import com.bradavik.android.presentation.base.BasePresenter
import io.reactivex.Single
import javax.inject.Inject

class AliasesPresenter @Inject constructor(private val aliasesRepository: AliasesRepository,
                                           private val commandManager: CommandManager) : BasePresenter<AliasesView>() {

    /**
     * Attaching a view always starts a fresh load.
     */
    override fun attachView(view: AliasesView) {
        super.attachView(view)
        populate()
    }

    /**
     * The callable in populate writes this list and its success callback reads it, so the view
     * gets the suggestions built during the same load.
     */
    private var autoCompleteCommands: List<String> = emptyList()
    private fun populate() {
        Single.fromCallable {
            // Joins the names, localized names and full names, then trims, sorts and removes
            // duplicates. Because distinct comes after sorted, the order is kept. For example,
            // "help", " help " and "help me" become ["help", "help me"].
            autoCompleteCommands = (commandManager.getCommands().map { it.name } +
                    commandManager.getCommands().map { it.localizedName } + commandManager.getCommands().map { it.fullName })
                    .map { it.trim() }.sorted().distinct()
            aliasesRepository.getAliases() }
                .applySchedulers()
                .subscribe({ list ->
                    view.populate(list, autoCompleteCommands)
                    }, this::onOuterError)
                .attachToLifecycle(this, "list")
    }

    fun removeAlias(alias: Alias) {
        Single.fromCallable { aliasesRepository.removeAlias(alias.id) }
                .applySchedulers()
                .subscribe({
                    populate()
                }, this::onOuterError)
                .attachToLifecycle(this, "remove")
    }

    /**
     * This runs on every text change in a row. The key includes the alias id, so each alias gets
     * its own key.
     */
    fun setAlias(alias: Alias) {
        Single.fromCallable { aliasesRepository.setAlias(alias) }
                .applySchedulers()
                .subscribe({
                }, this::onOuterError)
                .attachToLifecycle(this, "set${alias.id}")
    }

    /**
     * The repository creates the new alias itself, and the reload then shows it as a new row.
     */
    fun addAlias() {
        Single.fromCallable { aliasesRepository.addAlias() }
                .applySchedulers()
                .subscribe({
                    populate()
                }, this::onOuterError)
                .attachToLifecycle(this, "add")

    }
}
