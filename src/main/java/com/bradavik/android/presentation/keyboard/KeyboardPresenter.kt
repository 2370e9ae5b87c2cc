/*
 * Edits a menu tree of categories and commands for a keyboard view. load reads the menu off the
 * main thread and builds the autocomplete word list. It then resets navigation so the returned
 * root becomes the current category. select pushes the previous category onto a stack so back can
 * return to it. Every edit changes the current category in place, marks the menu as custom,
 * redraws the view and saves the whole root tree. switchToDefault resets the stored menu and
 * reloads it.
 */
package com.bradavik.android.presentation.keyboard

import com.miralio.android.pa.utils.applySchedulers
import com.miralio.android.pa.utils.attachToLifecycle
import com.bradavik.android.bot.CommandManager
import com.bradavik.android.data.repository.aliases.AliasesRepository
import com.bradavik.android.models.Category
import com.bradavik.android.presentation.base.BasePresenter
import com.bradavik.android.utils.MenuProvider
import io.reactivex.Single
import java.util.Stack
import javax.inject.Inject

class KeyboardPresenter @Inject constructor(
    private val menuProvider: MenuProvider,
    private val commandManager: CommandManager,
    private val aliasesRepository: AliasesRepository
) : BasePresenter<KeyboardView>() {

    private val stack: Stack<Category> = Stack()
    private var category: Category? = null
    private var root: Category? = null
    private var autoCompleteCommands: List<String> = listOf()
    private var isDefaultMenu = true

    override fun attachView(view: KeyboardView) {
        super.attachView(view)
        load()
    }

    private fun load() {
        Single.fromCallable {
            // Computed on the background thread, this is true only when no custom menu is stored.
            isDefaultMenu = menuProvider.getCustomMenu() == null

            // Names are trimmed before sorting and distinct, so " help" and "help" collapse into
            // one entry.
            autoCompleteCommands = (commandManager.getCommands().map { it.name } +
                    commandManager.getCommands().map { it.localizedName } +
                    commandManager.getCommands().map { it.fullName } +
                    aliasesRepository.getAliases().map { it.name })
                .map { it.trim() }.sorted().distinct()
            menuProvider.getMenu()
        }
            .applySchedulers()
            .subscribe({
                root = it
                // Clearing the stack and nulling category makes select push nothing, so the root
                // shows with no back option. Without this, a reload would stack the old category,
                // or skip select if the same object came back.
                stack.clear()
                category = null
                select(it)
                view.populateType(isDefaultMenu)
            }, ::onOuterError)
            .attachToLifecycle(this, "load")
    }

    fun select(category: Category) {
        // Reselecting the current category does nothing, so the stack never gets a duplicate entry
        // for it.
        if (category == this.category) {
            return
        }

        this.category?.let { stack.add(it) }
        this.category = category
        populate(category)
    }

    fun back() {
        if (!stack.isEmpty()) {
            // The category being left is not pushed, so there is no forward history. populate runs
            // after the pop, so hasPrevious reflects the shorter stack.
            val prev = stack.pop()
            populate(prev)
            category = prev
        }
    }

    fun addCategory(name: String) {
        isDefaultMenu = false
        view.populateType(isDefaultMenu)
        category?.let { current ->
            current.subCategories.add(Category(name))
            populate(current)
        }

        save()
    }

    fun addCommand(name: String) {
        isDefaultMenu = false
        view.populateType(isDefaultMenu)
        category?.let { current ->
            current.commands.add(name)
            populate(current)
        }

        save()
    }

    fun removeCategory(category: Category) {
        isDefaultMenu = false
        view.populateType(isDefaultMenu)
        this.category?.let {
            // Removal matches by equality among the current category's direct subcategories only;
            // nested levels are not searched.
            it.subCategories.remove(category)
            populate(it)
        }

        save()
    }

    fun removeCommand(name: String) {
        isDefaultMenu = false
        view.populateType(isDefaultMenu)
        category?.let { current ->
            current.commands.remove(name)
            populate(current)
        }

        save()
    }

    fun updateCommand(index: Int, name: String) {
        isDefaultMenu = false
        view.populateType(isDefaultMenu)
        category?.let { current ->
            current.commands[index] = name
            populate(current)
        }

        save()
    }

    fun updateCategory(index: Int, name: String) {
        isDefaultMenu = false
        view.populateType(isDefaultMenu)
        category?.let { current ->
            current.subCategories[index].name = name
            populate(current)
        }

        save()
    }

    fun switchToCustom() {
        isDefaultMenu = false
        view.populateType(isDefaultMenu)
        save()
    }

    fun switchToDefault() {
        // Reloading after the reset recomputes isDefaultMenu and rebuilds navigation from the new
        // root.
        menuProvider.resetMenu()
        load()
    }

    private fun populate(category: Category) {
        view.populate(category, !stack.isEmpty(), autoCompleteCommands)
    }

    /**
     * Failures are shown as errors. Nothing is written until load has set root.
     */
    fun save() {
        Single.fromCallable {
            root?.let { menuProvider.saveMenu(it) }
        }
            .applySchedulers()
            .subscribe({ }, ::onOuterError)
            .attachToLifecycle(this, "save")
    }

    fun isDefault() = isDefaultMenu

    fun refresh() {
        // Like any load, this drops the navigation position and returns to the root.
        load()
    }
}
