// Stand-in for the Kotlin Android Extensions' synthetic views of activity_aliases: that compiler
// plug-in does not load under Maven, so these look the views up by id.
package kotlinx.android.synthetic.main.activity_aliases

import android.app.Activity
import android.view.View
import android.widget.LinearLayout
import com.bratevik.androidtelegrambot.R

/**
 * Looks the view up on every access, whereas the plug-in caches views.
 */
val Activity.addButton: View get() = findViewById(R.id.addButton)
val Activity.aliasesContainer: LinearLayout get() = findViewById(R.id.aliasesContainer)
val Activity.emptyView: View get() = findViewById(R.id.emptyView)
