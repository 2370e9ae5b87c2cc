/*
 * Robolectric test that takes one alias through its whole life: empty state, adding a row, typing
 * a name and a padded command, seeing both stored, opening a second screen that shows them, and
 * removing the alias. Storage is read through a fresh repository, so the checks look at what was
 * saved, not at the screen's state.
 */
package com.bradavik.android

import android.view.View
import android.widget.TextView
import com.bradavik.android.data.repository.aliases.AliasesRepository
import com.bradavik.android.presentation.aliases.AliasesActivity
import com.bratevik.androidtelegrambot.R
import kotlinx.android.synthetic.main.activity_aliases.*
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AliasesActivityTest {

    private fun open() = Robolectric.buildActivity(AliasesActivity::class.java).setup().get()

    /**
     * Always reads the first row, so the test keeps at most one alias.
     */
    private fun AliasesActivity.row(id: Int) = aliasesContainer.getChildAt(0).findViewById<View>(id)

    private fun AliasesActivity.text(id: Int) = row(id) as TextView

    private fun saved() = AliasesRepository().getAliases()

    @Test
    fun addEditReopenAndRemoveAlias() {
        val screen = open()
        idleUntil { screen.aliasesContainer.visibility == View.GONE }
        assertEquals(View.VISIBLE, screen.emptyView.visibility)
        screen.addButton.performClick()
        idleUntil { screen.aliasesContainer.childCount == 1 }
        assertEquals(View.GONE, screen.emptyView.visibility)
        screen.text(R.id.aliasName).text = "v"
        idleUntil { saved().single().name == "v" }
        screen.text(R.id.aliasCommand).text = " volume "
        // The command was typed with spaces around it and is stored trimmed.
        idleUntil { saved().single().command == "volume" }
        val reopened = open()
        idleUntil { reopened.aliasesContainer.childCount == 1 }
        assertEquals("v volume", "${reopened.text(R.id.aliasName).text} ${reopened.text(R.id.aliasCommand).text}")
        reopened.row(R.id.removeAliasButton).performClick()
        idleUntil { reopened.aliasesContainer.childCount == 0 }
        assertEquals(View.VISIBLE, reopened.emptyView.visibility)
        assertEquals(0, saved().size)
    }
}
