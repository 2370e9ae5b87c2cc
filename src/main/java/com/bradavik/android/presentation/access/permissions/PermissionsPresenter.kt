/*
 * Loads the bot commands once, pairs each with whether the user holds permission for it, and shows
 * a text-filtered list in the view. init builds that list off the main thread, caches it in
 * permissions, then uses switchMap so each filter emission re-filters the cached list. Edits
 * change the cached Permission objects and write through to PermissionsManager. init must run
 * before setPermission or switchAll, since user is lateinit.
 */
package com.bradavik.android.presentation.access.permissions

import com.miralio.android.pa.utils.applySchedulers
import com.miralio.android.pa.utils.attachToLifecycle
import com.bradavik.android.bot.CommandManager
import com.bradavik.android.bot.commands.Command
import com.bradavik.android.data.repository.permissions.PermissionsManager
import com.bradavik.android.models.User
import com.bradavik.android.presentation.base.BasePresenter
import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.subjects.BehaviorSubject
import javax.inject.Inject

class PermissionsPresenter @Inject constructor(
    private val permissionsManager: PermissionsManager,
    private val commandManager: CommandManager
) : BasePresenter<PermissionsView>() {

    private lateinit var user: User
    private var permissions: List<Permission> = emptyList()
    /**
     * Starts with an empty string, which every name contains, so the first list shows all
     * commands.
     */
    internal val filter: BehaviorSubject<String> = BehaviorSubject.createDefault("")

    fun init(user: User) {
        this.user = user
        view.showProgress()
        Observable.fromCallable {
            commandManager.getCommands().sortedBy { it.name }
                .map { Permission(it, permissionsManager.hasPermission(it, user)) }
        }
            .doOnNext { permissions = it }
            .switchMap { permissions ->
                filter
                    .map { filter(permissions, it) }
                    .applySchedulers()
            }
            .applySchedulers()
            .subscribe({
                view.hideProgress()
                view.populate(it)
            }, this::onOuterError)
            .attachToLifecycle(this)
    }

    private fun filter(permissions: List<Permission>, filter: String): List<Permission> {
        return permissions.filter { filter(it.command, filter) }
    }

    private fun filter(command: Command, filter: String): Boolean {
        return listOf(command.name, command.localizedName).any {
            // Case-insensitive match on name or localized name; only the query is trimmed, so "
            // PI" matches "ping".
            it.toLowerCase().contains(filter.toLowerCase().trim())
        }
    }

    fun setFilter(text: String) {
        filter.onNext(text)
    }

    fun setPermission(permission: Permission, isAllowed: Boolean) {
        permission.isAllowed = isAllowed
        permissionsManager.grantPermission(permission.command, user, isAllowed)
    }

    fun switchAll() {
        // If every permission is allowed, all become denied; if any is denied, all become allowed.
        val allowed = !permissions.all { it.isAllowed }
        permissions.forEach { it.isAllowed = allowed }
        // Re-emitting the current query pushes the changed list through the init pipeline to the
        // view.
        setFilter(filter.value ?: "")
        Completable.fromCallable {
            permissions.forEach { permissionsManager.grantPermission(it.command, user, allowed) }
        }.applySchedulers()
            .subscribe({}, {})
            .attachToLifecycle(this, "all")
    }
}
