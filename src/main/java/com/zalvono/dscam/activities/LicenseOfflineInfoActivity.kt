/*
 * Gathers the server address, account, password, model name and serial number needed for offline
 * license activation, then starts LicenseKeyOfflineActivity with these values as intent extras.
 * InfoFragment fills the fields from a ProfileModel passed in the "profiles" extra and from the
 * DsInfoDataManager entry for that address. It keeps the Next button enabled only while all five
 * fields are non-empty. goNext reads the fragment's views directly, so it works only once the
 * fragment's view exists. The model name is case-normalized before it is sent.
 */
package com.zalvono.dscam.activities

import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import com.zalvono.dscam.R
import com.zalvono.dscam.models.DsInfoDataManager
import com.zalvono.dscam.models.ProfileModel
import com.zalvono.dscam.ui.TextField
import com.zalvono.dscam.utils.SynoUtils
import com.zalvono.svslib.core.util.SVSUtils
import java.util.Locale

class LicenseOfflineInfoActivity : LicenseActivationBaseActivity() {

    companion object {
        const val DS_MODEL = "model"
        const val DS_SERIAL = "serial"
    }

    /**
     * Created lazily and then reused, so goNext reads from the same fragment instance that
     * createFragment handed to the base activity.
     */
    private val infoFragment: InfoFragment by lazy { InfoFragment() }

    override fun createFragment(): PageFragment = infoFragment

    override fun goNext() {
        val intent = Intent(this, LicenseKeyOfflineActivity::class.java).apply {
            putExtra("activateMode", activateMode)

            putExtras(Bundle().apply {
                // Stored under the same "profiles" key that InfoFragment reads from this
                // activity's own intent, and as the same ProfileModel type.
                putSerializable("profiles", ProfileModel().apply {
                    address = infoFragment.requireView().findViewById<TextField>(R.id.address).text.toString()
                    account = infoFragment.requireView().findViewById<TextField>(R.id.account).text.toString()
                    passwd = infoFragment.requireView().findViewById<TextField>(R.id.password).text.toString()
                })
            })

            // The model is sent case-normalized through refineModelName, while the serial below is
            // sent exactly as typed.
            putExtra(
                DS_MODEL,
                infoFragment.modelRefined
            )

            putExtra(
                DS_SERIAL,
                infoFragment.requireView().findViewById<TextField>(R.id.serial).text.toString()
            )
        }

        SynoUtils.startActivityWithFlag(tagName, this, intent)
    }

    class InfoFragment : LicenseActivationBaseActivity.PageFragment() {

        private val textWatcher: TextWatcher by lazy { createTextWatcher() }
        /**
         * Recomputed from the model field on every read, so it always reflects the current text
         * and needs the view to exist.
         */
        val modelRefined: String
            get() = refineModelName(
                requireView().findViewById<TextField>(R.id.model).text.toString()
            )

        override fun getLayoutId(): Int = R.layout.fragment_license_add_info

        override fun getTitleId(): Int = R.string.server_selection

        override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
            super.onViewCreated(view, savedInstanceState)
            // The watcher is attached and Next is disabled before any field is prefilled below.
            initTextWatcher()
            (activity as? LicenseOfflineInfoActivity)?.let { activity ->
                activity.setActionBtnVisibility(View.VISIBLE)

                (activity.intent.extras?.getSerializable("profiles") as ProfileModel?)?.let {
                    requireView().findViewById<TextField>(R.id.address).setText(it.address)
                    requireView().findViewById<TextField>(R.id.account).setText(it.account)
                    requireView().findViewById<TextField>(R.id.password).setText(it.passwd)

                    // model name could be case sensitive
                    val info = DsInfoDataManager.getInstance().getByAddress(it.address)
                    // With no stored entry for this address, model and serial stay empty and focus
                    // goes to the address field instead.
                    info?.let { info ->
                        requireView().findViewById<TextField>(R.id.model).setText(info.model)
                        requireView().findViewById<TextField>(R.id.serial).setText(info.serial)
                    } ?: run {
                        requireView().findViewById<TextField>(R.id.address).requestFocus()
                    }
                } ?: run {
                    requireView().findViewById<TextField>(R.id.address).requestFocus()
                }
            }

            // This runs even when the hosting activity is not a LicenseOfflineInfoActivity.
            requireView().findViewById<TextField>(R.id.model).setTitle(
                "${SVSUtils.getString(R.string.model_name)} (${SVSUtils.getString(R.string.str_case_sensitive)})")
        }

        private fun createTextWatcher() = object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                // no-op
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // no-op
            }

            override fun afterTextChanged(s: Editable) {
                // The non-short-circuit or checks all five fields, and Next is enabled only when
                // none of them is empty. One shared watcher serves every field, so editing any of
                // them re-evaluates all five.
                val isError = requireView().findViewById<TextField>(R.id.address).isEmpty() or
                        requireView().findViewById<TextField>(R.id.account).isEmpty() or
                        requireView().findViewById<TextField>(R.id.password).isEmpty() or
                        requireView().findViewById<TextField>(R.id.model).isEmpty() or
                        requireView().findViewById<TextField>(R.id.serial).isEmpty()
                (activity as? LicenseOfflineInfoActivity)?.setNextBtnEnabled(isError.not())
            }
        }

        /**
         * Called from onViewCreated because every lookup here needs requireView.
         */
        private fun initTextWatcher() {
            requireView().findViewById<TextField>(R.id.address).addTextChangedListener(textWatcher)
            requireView().findViewById<TextField>(R.id.account).addTextChangedListener(textWatcher)
            requireView().findViewById<TextField>(R.id.password).addTextChangedListener(textWatcher)
            requireView().findViewById<TextField>(R.id.model).addTextChangedListener(textWatcher)
            requireView().findViewById<TextField>(R.id.serial).addTextChangedListener(textWatcher)

            (activity as? LicenseOfflineInfoActivity)?.setNextBtnEnabled(false)
        }

        // Normalizes the letter case of the model name: the prefix before the first digit,
        // then known suffixes in the rest.
        private fun refineModelName(modelName: String): String {
            data class ToRefine(val pattern: Regex, val replaceFor: String)

            val prefixOfAll = arrayOf(
                ToRefine(Regex("[Rr][Pp]"), "RP"),
                ToRefine(Regex("[Ii][Ii]"), "II"),
                ToRefine(Regex("[Xx][Ss]"), "xs"),
                ToRefine(Regex("[Ss][Ee]"), "se"),
                ToRefine(Regex("[Pp][Ll][Aa][Yy]"), "play"),
                ToRefine(Regex("[Ss][Ll][Ii][Mm]"), "slim"),
                ToRefine(Regex("[Aa][Ii][Rr]"), "air"),
                ToRefine(Regex("[Jj]"), "j"),
                ToRefine(Regex("[Dd]"), "D"),
                ToRefine(Regex("[Gg]"), "g"),
                ToRefine(Regex("[Ee]"), "e")
            )
            // The split uses a limit of 2, so it cuts only at the first digit. For "rs3621rpxs"
            // the parts are "rs" and "621rpxs", giving the prefix "RS". A name with no digit stays
            // whole and becomes fully uppercase.
            val parsedResult = modelName.split("[0-9]".toRegex(), 2)
            val prefix = if (parsedResult.isEmpty()) "" else
                if (parsedResult[0].lowercase(Locale.getDefault()).contains("iosafe")) "ioSafe" else parsedResult[0].uppercase(Locale.getDefault())
            // The remainder is taken from the original string by the length of the prefix, so the
            // first digit is kept: "3621rpxs".
            var remaining = modelName.substring(prefix.length)

            // Replacements run in array order over the remaining text. "3621rpxs" becomes
            // "3621RPxs" and the result is "RS3621RPxs". Because the single-letter patterns come
            // last, every remaining d, g, j or e is also rewritten.
            for (item in prefixOfAll) {
                remaining = item.pattern.replace(remaining) { item.replaceFor }
            }

            return prefix + remaining
        }
    }
}
