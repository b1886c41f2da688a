/*
 * Collects license keys in an editable, swipeable list and checks them before a subclass submits
 * them. The host lazily creates one KeyFragment carrying its activateMode. The fragment's adapter
 * holds the raw entries, and its derived lists drop blanks and strip separators. goNext reads
 * those lists. Invalid, empty or repeated input is marked in the list with an alert, and the busy
 * status is cleared. Otherwise processKeys hands over to the subclass, which can read
 * formattedLicenseString. Keys are typed in or come back from LicenseScanActivity through
 * onActivityResult.
 */
package com.zalvono.dscam.activities

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import com.h6ah4i.android.widget.advrecyclerview.animator.SwipeDismissItemAnimator
import com.zalvono.dscam.R
import com.zalvono.dscam.adapters.EditTextListAdapter
import com.zalvono.dscam.databinding.FragmentLicenseAddCodeBinding
import com.zalvono.dscam.utils.SynoUtils
import com.zalvono.sylib.advrecyclerview.swipeable.SynoRecyclerViewSwipeManager

@SuppressLint("Registered")
abstract class LicenseKeyBaseActivity : LicenseActivationBaseActivity() {
    /**
     * Created once on first access and copies the activity's activateMode at that moment, so
     * createFragment and goNext work on the same instance.
     */
    protected val keyFragment: KeyFragment by lazy {
        KeyFragment().apply {
            this.activateMode = this@LicenseKeyBaseActivity.activateMode
        }
    }

    override fun createFragment(): KeyFragment {
        return keyFragment
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val btn = findViewById<Button>(R.id.btn_text_next)
        btn.text = SynoUtils.getString(R.string.confirm)
    }

    /**
     * Checks run in order. Wrong-length keys, or no keys at all, are reported before duplicates,
     * and only a clean, repeat-free list reaches processKeys.
     */
    override fun goNext() {
        if (!keyFragment.hasInvalidKey && keyFragment.nonEmptyKeyList.isNotEmpty()) {
            if (keyFragment.hasDuplicated) {
                SynoUtils.getPlaintAlertDialogBuilder(this, R.string.alert_used_license).show()
                val set = HashSet<String>()
                // Flags each later repeat of a key, comparing keys with separators removed and
                // returning indices of the raw list, blanks included. For example, entries "A-B",
                // "", "AB" give "AB", a skipped blank, then "AB" again, so only index 2 is
                // flagged.
                keyFragment.setInvalidIdxList(keyFragment.keyList.mapIndexedNotNull { index, key ->
                    val it = key.replace("\\W+".toRegex(), "")
                    if (key.isEmpty()) {
                        null
                    } else if (!set.contains(it)) {
                        set.add(it)
                        null
                    } else index
                })
                setBusyStatus(false)
            } else {
                processKeys()
            }
        } else {
            SynoUtils.getPlaintAlertDialogBuilder(this, R.string.invalid_licenses).show()
            // The blacklist holds stripped wrong-length keys. When the list was only empty,
            // nothing is marked and just the alert shows.
            if (keyFragment.hasInvalidKey) {
                keyFragment.setBlackList(keyFragment.nonSpaceKeyList.filter { it.isInValidKey() })
            }
            setBusyStatus(false)
        }
    }

    /**
     * Reached only when every non-empty key has 20 characters and none repeats. Clearing the busy
     * status is left to the implementation.
     */
    abstract fun processKeys()

    class KeyFragment : PageFragment() {
        private val swipeManager = SynoRecyclerViewSwipeManager()
        // Bound lazily to the root view, so binding, adapter and every key list below work only
        // once the view exists. Earlier use fails in requireView.
        private val binding by lazy {
            FragmentLicenseAddCodeBinding.bind(requireView())
        }
        private val adapter by lazy {
            EditTextListAdapter(swipeManager, binding.codeList, null, 1)
        }

        // Picks add or delete wording for the title, the manual-entry button and the scan screen.
        // It must be set before the title is first read.
        var activateMode: Boolean = true

        // Pushes the mode-dependent title to the host before the view is inflated.
        override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
            (activity as? LicenseKeyBaseActivity)?.run {
                setTitleText(this@KeyFragment.title)
            }
            return super.onCreateView(inflater, container, savedInstanceState)
        }

        override fun getLayoutId(): Int {
            return R.layout.fragment_license_add_code
        }

        override fun getTitleId() = if (activateMode) R.string.str_add_license else R.string.str_delete_license

        override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
            super.onViewCreated(view, savedInstanceState)
            (activity as? LicenseActivationBaseActivity)?.let { activity ->
                activity.setActionBtnVisibility(View.VISIBLE)
            }
            initListView()
            bindBtnClickListener()
            view!!.findViewById<TextView>(R.id.btn_add_text).text = SynoUtils.getString(if (activateMode) R.string.manually_add_license else R.string.manually_delete_license)
        }

        override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
            // Ignores other request codes, cancelled scans and a missing result intent.
            if (requestCode == SCAN_LICENSE_REQUEST && Activity.RESULT_OK == resultCode && data != null) {
                // replace empty item in list with scan result
                adapter.addOrReplaceFirstEmpty(data.getStringArrayListExtra(SCAN_KEY_LIST))
            }
        }

        fun setBlackList(blackList: List<String>) {
            adapter.setBlackList(blackList)
        }

        fun setInvalidIdxList(invalidIdxList: List<Int>) {
            adapter.setInvalidIdxList(invalidIdxList)
        }

        val keyList: List<String>
            get() = adapter.getList()

        val nonEmptyKeyList: List<String>
            get() = keyList.filter { it.isNotEmpty() }

        // Removes every run of non-word characters, e.g. "ABCDE-12345 FGHIJ" becomes
        // "ABCDE12345FGHIJ". Validation and duplicate checks use these forms, not the raw text.
        val nonSpaceKeyList: List<String>
            get() = nonEmptyKeyList.map { it.replace("\\W+".toRegex(), "") }

        val formattedKeyList: List<String>
            get() = nonSpaceKeyList.map { "\"$it\"" }

        // Builds a JSON-style string array, e.g. raw "AB-CD" and "EF" give ["ABCD","EF"]. No
        // quoting is needed because only word characters remain.
        val formattedLicenseString: String
            get() = "[" + TextUtils.join(",", formattedKeyList) + "]"

        val hasInvalidKey: Boolean
            get() = nonSpaceKeyList.any { it.isInValidKey() }

        // Compares exact stripped strings. Keys differing only in separators count as duplicates,
        // but keys differing in case do not.
        val hasDuplicated: Boolean
            get() = nonSpaceKeyList.distinct().size != nonSpaceKeyList.size

        private fun initListView() {
            binding.codeList.adapter = swipeManager.createWrappedAdapter(adapter)
            binding.codeList.itemAnimator = SwipeDismissItemAnimator()
            swipeManager.attachRecyclerView(binding.codeList)
        }

        private fun bindBtnClickListener() {
            // Adds a blank row for manual entry, and every derived list skips blank rows.
            binding.btnAdd.setOnClickListener { adapter.add("") }
            binding.btnScan.setOnClickListener {
                // Sends the current non-empty raw keys and the mode to the scan screen. Its keys
                // come back under SCAN_KEY_LIST.
                val intent = Intent(context, LicenseScanActivity::class.java).putExtra("activateMode", activateMode).putStringArrayListExtra("keyList", ArrayList(this.keyList.filter { !TextUtils.isEmpty(it) }))
                SynoUtils.startActivityForResultWithFlag("LicenseKeyFragment", this, intent, SCAN_LICENSE_REQUEST)
            }
        }
    }

    companion object {
        /**
         * Request code matched in onActivityResult to recognise a returning scan.
         */
        private const val SCAN_LICENSE_REQUEST = 0
        const val SCAN_KEY_LIST = "scanKeyList"
    }
}

/**
 * A license key is 20 word characters once separators are removed (the key fields format them as
 * four groups of five); any other length is invalid.
 */
private fun String.isInValidKey(): Boolean = length != 20
