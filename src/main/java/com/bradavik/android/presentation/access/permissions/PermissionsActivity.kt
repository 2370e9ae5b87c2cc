/*
 * Shows one user's command permissions as a column of switches and forwards every change to the
 * presenter. The user comes in as an intent extra, and the presenter is attached and then given
 * that user. The presenter answers through populate, which rebuilds every row each time it is
 * called. The filter box and the switch-all button only ask the presenter to act; what the list
 * then shows is up to the presenter.
 */
package com.bradavik.android.presentation.access.permissions

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.LinearLayout
import com.bradavik.android.models.User
import com.bradavik.android.utils.onTextChanged
import com.bradavik.android.utils.setVisible
import com.bratevik.androidtelegrambot.R
import dagger.android.support.DaggerAppCompatActivity
import javax.inject.Inject

/**
 * The commands one user may run, each with a switch.
 */
class PermissionsActivity : DaggerAppCompatActivity(), PermissionsView {

    @Inject
    lateinit var presenter: PermissionsPresenter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_permissions)
        // A missing extra makes this cast throw.
        val user = intent.getSerializableExtra(EXTRA_USER) as User
        title = user.displayName
        // Attached before init so the presenter can already call back into the view.
        presenter.attachView(this)
        presenter.init(user)
        findViewById<EditText>(R.id.filter).onTextChanged { presenter.setFilter(it) }
        findViewById<View>(R.id.switchAllButton).setOnClickListener { presenter.switchAll() }
    }

    override fun onDestroy() {
        presenter.destroy()
        super.onDestroy()
    }

    override fun populate(permissions: List<Permission>) {
        val container = findViewById<LinearLayout>(R.id.permissionsContainer)
        container.removeAllViews()
        permissions.forEach { permission ->
            val row = LayoutInflater.from(this).inflate(R.layout.item_permission, container, false) as CompoundButton
            row.text = permission.command.fullName
            // Checked state is set before the listener, so building a row never reports a change
            // back.
            row.isChecked = permission.isAllowed
            row.setOnCheckedChangeListener { _, isChecked -> presenter.setPermission(permission, isChecked) }
            container.addView(row)
        }
    }

    override fun showProgress() = findViewById<View>(R.id.progress).setVisible(true)

    override fun hideProgress() = findViewById<View>(R.id.progress).setVisible(false)

    companion object {
        const val EXTRA_USER = "user"
    }
}
