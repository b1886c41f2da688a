/*
 * Adds verbose logging to a preference fragment's lifecycle, permission, activity-result,
 * configuration and options-menu callbacks, tagged with tagName from TagName. Most overrides call
 * the superclass first and log afterwards. onCreateView and onOptionsItemSelected log before
 * delegating and return the superclass result unchanged. Subclasses get the logging by extending
 * this class instead of PreferenceFragmentCompat.
 */
package com.zalvono.dscam.fragments

import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.preference.PreferenceFragmentCompat
import com.zalvono.svslib.core.define.TagName
import com.zalvono.svslib.core.util.LogUtility

abstract class PreferenceFragmentWithLifecycleLog : PreferenceFragmentCompat(), TagName {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        logLifecycleEvent("onCreate")
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Logged before the view exists; the superclass then builds and returns it.
        logLifecycleEvent("onCreateView")
        return super.onCreateView(inflater, container, savedInstanceState)
    }

    override fun onDestroy() {
        super.onDestroy()
        logLifecycleEvent("onDestroy")
    }

    /**
     * Logs the call itself, then each permission with its raw grant result.
     */
    @Deprecated("Deprecated in Java")
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        LogUtility.v(tagName, "onRequestPermissionsResult")
        // zip pairs each grant result with the permission at the same position and stops at the
        // shorter array, so two permissions give two log lines.
        grantResults.zip(permissions).forEach { (granted, permission) ->
            LogUtility.v(tagName, "permission: $permission, granted: $granted")
        }
    }

    override fun onStop() {
        super.onStop()
        logLifecycleEvent("onStop")
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        LogUtility.v(tagName, "onConfigurationChanged", "newConfig: $newConfig")
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        LogUtility.v(
            tagName,
            "onActivityResult, requestCode: $requestCode resultCode: $resultCode data: $data"
        )
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        logLifecycleEvent("onAttach")
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        LogUtility.v(tagName, "onOptionsItemSelected", "item: $item")
        return super.onOptionsItemSelected(item)
    }

    /**
     * Only logs and does not delegate to the superclass.
     */
    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        LogUtility.v(tagName, "onCreateOptionsMenu", "menu: $menu")
    }

    override fun onPrepareOptionsMenu(menu: Menu) {
        super.onPrepareOptionsMenu(menu)
        LogUtility.v(tagName, "onOptionsMenuClosed", "menu: $menu")
    }

    override fun onDestroyView() {
        super.onDestroyView()
        logLifecycleEvent("onDestroyView")
    }

    override fun onPause() {
        super.onPause()
        logLifecycleEvent("onPause")
    }

    override fun onResume() {
        super.onResume()
        logLifecycleEvent("onResume")
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        logLifecycleEvent("onViewCreated")
    }

    /**
     * Appends the fragment's toString so entries from separate instances of the same class can be
     * told apart.
     */
    private fun logLifecycleEvent(event: String) {
        LogUtility.v(tagName, "$event : $this")
    }
}
