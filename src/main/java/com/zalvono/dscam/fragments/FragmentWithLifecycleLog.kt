/*
 * Fragment base that writes a verbose log line for each lifecycle, menu, permission, configuration
 * and activity-result callback it overrides, and otherwise defers to Fragment. Most overrides call
 * super first and log after; onCreateView, onOptionsItemSelected and onCreateOptionsMenu log
 * before returning. Subclasses keep this tracing only by calling super in their own overrides.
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

import androidx.fragment.app.Fragment

import com.zalvono.svslib.core.define.TagName
import com.zalvono.svslib.core.util.LogUtility

/**
 * Each log line is tagged with tagName, from the TagName interface.
 */
abstract class FragmentWithLifecycleLog : Fragment(), TagName {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Returns whatever super returns; BaseListFragment overrides onCreateView without calling
        // super, so this line is not logged for its subclasses.
        LogUtility.v(tagName, "onCreateView")
        return super.onCreateView(inflater, container, savedInstanceState)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        LogUtility.v(tagName, "onCreate")
    }

    override fun onDestroy() {
        super.onDestroy()
        LogUtility.v(tagName, "onDestroy")
    }

    /**
     * For BaseListFragment this log comes after its data listeners are removed, since that
     * override calls super last.
     */
    override fun onStop() {
        super.onStop()
        LogUtility.v(tagName, "onStop")
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        LogUtility.v(tagName, "onRequestPermissionsResult")
        // zip pairs each grant result with the permission at the same index and stops at the
        // shorter array; granted holds the raw grant code, payload the permission name.
        grantResults.zip(permissions).forEach{(granted, payload) ->
            LogUtility.v(tagName, "permission: $payload, granted: $granted")
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        LogUtility.v(tagName, "onConfigurationChanged", "newConfig: $newConfig")
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        LogUtility.v(tagName, "onActivityResult, requestCode: $requestCode resultCode: $resultCode data: $data")
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        LogUtility.v(tagName, "onAttach")
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        LogUtility.v(tagName, "onOptionsItemSelected", "item: $item")
        return super.onOptionsItemSelected(item)
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        LogUtility.v(tagName, "onCreateOptionsMenu", "menu: $menu")
    }

    override fun onPrepareOptionsMenu(menu: Menu) {
        super.onPrepareOptionsMenu(menu)
        LogUtility.v(tagName, "onOptionsMenuClosed", "menu: $menu")
    }

    override fun onDestroyView() {
        super.onDestroyView()
        LogUtility.v(tagName, "onDestroyView")
    }

    override fun onPause() {
        super.onPause()
        LogUtility.v(tagName, "onPause")
    }

    /**
     * For BaseListFragment this log comes before its adapter refresh, since that override calls
     * super first.
     */
    override fun onResume() {
        super.onResume()
        LogUtility.v(tagName, "onResume")
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        LogUtility.v(tagName, "onViewCreated")
    }

}
