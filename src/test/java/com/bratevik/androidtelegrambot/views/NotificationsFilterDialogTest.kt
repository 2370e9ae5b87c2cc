/*
 * Drives the notifications-filter dialog fragment under Robolectric on a bare AppCompatActivity:
 * it shows CustomDialog, clicks its buttons, fills the AlertDialog that add and Edit open, and
 * picks items from each row's popup menu. After each step it checks two things: the rows the
 * RecyclerView shows, and what a newly constructed NotificationsFilterViewModel reports. The
 * second check means changes must reach state that outlives any one view-model instance. Every
 * interaction is followed by idle(), because dialog, fragment and menu work is posted to the main
 * looper.
 */
package com.bratevik.androidtelegrambot.views

import android.content.DialogInterface.BUTTON_POSITIVE
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ListView
import android.widget.Spinner
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import com.bratevik.androidtelegrambot.R
import com.bratevik.androidtelegrambot.viewmodels.NotificationsFilterViewModel
import com.bratevik.androidtelegrambot.views.dialogs.CustomDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowWindowManagerImpl

@RunWith(RobolectricTestRunner::class)
class NotificationsFilterDialogTest {
    private val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
    private lateinit var root: View

    /**
     * Runs everything posted to the main looper so far; without it, shown dialogs, fragment views
     * and click results would not exist yet.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun open() {
        CustomDialog().show(activity.supportFragmentManager, "f")
        idle()
        // Set again on every open(), so root never points at the view of a fragment that was
        // closed.
        root = activity.supportFragmentManager.findFragmentByTag("f")!!.view!!
    }

    private fun click(id: Int) {
        root.findViewById<View>(id).performClick()
        idle()
    }

    private val list get() = root.findViewById<RecyclerView>(R.id.list)
    private val spinner get() = root.findViewById<Spinner>(R.id.spinner_delay)

    /**
     * Reads only the attached child views, so it lists rows as laid out, each as text1 and text2
     * joined by a space, e.g. "bank Inclusion".
     */
    private fun rows() = (0 until list.childCount).map { list.getChildAt(it) }
        .map { row -> listOf(android.R.id.text1, android.R.id.text2).joinToString(" ") { row.findViewById<TextView>(it).text } }

    private fun stored() = NotificationsFilterViewModel().filters.map { "${it.text}/${it.type}/${it.regex}" }

    /** Fills the input dialog that is showing and presses OK; returns the text it showed. */
    private fun input(text: String, regex: Boolean): String {
        // The latest dialog ShadowDialog recorded is the one that add or Edit has just opened.
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertTrue(dialog.isShowing)
        val edit = dialog.findViewById<EditText>(R.id.text)!!
        // Read before setText so the caller can check the prefill: empty for add, the old text for
        // Edit.
        val shown = edit.text.toString()
        edit.setText(text)
        dialog.findViewById<CheckBox>(R.id.regex)!!.isChecked = regex
        dialog.getButton(BUTTON_POSITIVE).performClick()
        idle()
        return shown
    }

    /**
     * Depth-first, the view itself first; returns the first match or null.
     */
    private fun <T> find(view: View, type: Class<T>): T? = if (type.isInstance(view)) type.cast(view)
        else (0 until ((view as? ViewGroup)?.childCount ?: 0)).firstNotNullOfOrNull { find((view as ViewGroup).getChildAt(it), type) }

    /** Clicks a row, checks its popup menu and clicks item [item] of it. */
    private fun popup(row: Int, item: Int) {
        list.findViewHolderForAdapterPosition(row)!!.itemView.performClick()
        idle()
        // The popup menu lives in its own window, not under root, so it is searched for in the
        // last view added to the window manager.
        val menu = find(Shadow.extract<ShadowWindowManagerImpl>(activity.windowManager).views.last(), ListView::class.java)!!
        assertEquals(listOf("Edit", "Delete"), (0 until menu.count).map { menu.adapter.getItem(it).toString() })
        menu.performItemClick(null, item, 0)
        idle()
    }

    @Test
    fun editsFiltersAndDelayAndKeepsThem() {
        open()
        // Index 11 is 30 s, so selecting it must store 30 × 1000 = 30000 ms.
        val seconds = listOf(0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 30, 60)
        assertEquals(seconds.map { "$it s" }, (0 until spinner.count).map { spinner.getItemAtPosition(it) })
        spinner.setSelection(11)
        idle()
        assertEquals(30000L, NotificationsFilterViewModel().delay)

        click(R.id.button_add_positive)
        assertEquals("", input("bank", false))
        click(R.id.button_add_negative)
        input("^spam.*", true)
        click(R.id.button_add_positive)
        input("otp", false)
        // The positive button gives Inclusion and the negative gives Exception, and rows keep the
        // order in which they were added.
        assertEquals(listOf("bank Inclusion", "^spam.* Exception", "otp Inclusion"), rows())
        assertEquals(listOf("bank/Inclusion/false", "^spam.*/Exception/true", "otp/Inclusion/false"), stored())

        // Edit on row 1 is prefilled with "^spam.*"; saving "ads" with regex off changes the text
        // and the regex flag but keeps the type Exception.
        popup(1, 0)
        assertEquals("^spam.*", input("ads", false))
        // Delete on row 0 removes "bank", so the edited row moves to the top.
        popup(0, 1)
        assertEquals(listOf("ads Exception", "otp Inclusion"), rows())
        assertEquals(listOf("ads/Exception/false", "otp/Inclusion/false"), stored())

        // Reopening builds a new fragment, which must show the saved filters and spinner position
        // 11 again.
        click(R.id.button_back)
        assertNull(activity.supportFragmentManager.findFragmentByTag("f"))
        open()
        assertEquals(listOf("ads Exception", "otp Inclusion"), rows())
        assertEquals(11, spinner.selectedItemPosition)
        assertEquals(30000L, NotificationsFilterViewModel().delay)

        // Clear empties both the shown rows and the stored filters.
        click(R.id.button_clear)
        assertEquals(listOf<String>(), rows())
        assertEquals(listOf<String>(), stored())
    }
}
