/*
 * Persists the text aliases that CommandManager expands into commands, one entry per alias keyed
 * by its id.
 */
package com.bradavik.android.data.repository.aliases

import com.bradavik.android.data.repository.base.PaperStorage
import com.bradavik.android.models.Alias
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class AliasesRepository @Inject constructor() {
    private val storage = PaperStorage("aliases")

    /**
     * Ids are creation times in milliseconds, so sorted keys return aliases oldest first.
     */
    fun getAliases(): List<Alias> = storage.keys().mapNotNull { storage.read<Alias>(it) }

    fun removeAlias(id: Long) = storage.delete(id.toString())

    fun setAlias(alias: Alias) = storage.write(alias.id.toString(), alias)

    /** A new empty alias, keyed by its creation time. */
    fun addAlias() = setAlias(Alias(System.currentTimeMillis(), "", ""))
}
