/*
 * Ends the screen one of two ways: back and up both take the cancel path, and a single
 * always-shown menu item takes the complete path. Each path sets the result before finish so the
 * caller receives it.
 */
package com.zalvono.svslib.ui.component.activity

import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import androidx.activity.OnBackPressedCallback

/**
 * A screen that is left by completing or cancelling: the up button and back cancel
 * ([onCancel], RESULT_CANCELED), the action-bar button [finishStringId] completes
 * ([onComplete], RESULT_OK with [createCompleteResult]).
 */
abstract class SVSCancelableActivity : SVSBaseActivity() {

    open val finishStringId: Int = android.R.string.ok

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Enabled from the start, this replaces the default back handling, so back ends through
        // onCancel.
        onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                onCancel()
            }
        })
    }

    override fun initActionBar() {
        super.initActionBar()
        supportActionBar?.setHomeAsUpIndicator(android.R.drawable.ic_menu_close_clear_cancel)
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // The item is added in code with a fixed id, so subclasses need no menu resource.
        menu.add(Menu.NONE, MENU_COMPLETE, Menu.NONE, finishStringId)
            .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            MENU_COMPLETE -> { onComplete(); true }
            // Handled here instead of in the base class, so up cancels directly.
            android.R.id.home -> { onCancel(); true }
            else -> super.onOptionsItemSelected(item)
        }
    }

    open fun onComplete() {
        setResult(RESULT_OK, createCompleteResult())
        finish()
    }

    open fun onCancel() {
        setResult(RESULT_CANCELED)
        finish()
    }

    open fun createCompleteResult(): Intent = Intent()

    private companion object {
        const val MENU_COMPLETE = 1
    }
}
