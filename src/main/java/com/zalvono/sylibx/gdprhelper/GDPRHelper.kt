package com.zalvono.sylibx.gdprhelper

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import com.zalvono.dscam.R

/**
 * Asks once whether the user agrees to share usage data, keeps the answer, and tells the activity
 * (a [Callbacks]) through onGDPRAgreed, at once when an answer is already stored.
 */
object GDPRHelper {
    private const val PREF_NAME = "gdpr_helper.pref"
    private const val KEY_UDC = "agree_udc"
    private const val DIALOG_TAG = "GDPRHelper.consent"

    interface Callbacks {
        fun onGDPRAgreed(fromDialog: Boolean, info: AgreementInfo, extra: Bundle?)
    }

    private var appType: AppType? = null
    private var isFirebaseEnabled: (Context) -> Boolean = { false }
    private var firebaseForUdc: (Boolean) -> Boolean = { it }

    /**
     * @param defaultFirebaseEnabled the analytics state before any answer
     * @param firebaseStatus the analytics state the app keeps
     * @param firebaseForUdc the analytics state that follows a data-sharing answer
     */
    @JvmStatic
    fun init(
        context: Context,
        appType: AppType,
        defaultFirebaseEnabled: Boolean,
        firebaseStatus: (Context) -> Boolean,
        firebaseForUdc: (Boolean) -> Boolean
    ) {
        this.appType = appType
        this.isFirebaseEnabled = { ctx -> if (hasAnswer(ctx)) firebaseStatus(ctx) else defaultFirebaseEnabled }
        this.firebaseForUdc = firebaseForUdc
    }

    /**
     * Calls onGDPRAgreed at once when an answer is stored; otherwise shows the consent dialog
     * (when [showDialog]), whose answer is stored and then handed on.
     */
    @JvmStatic
    fun checkAgreement(activity: FragmentActivity, fragmentManager: FragmentManager, extra: Bundle?, showDialog: Boolean) {
        if (hasAnswer(activity)) {
            (activity as? Callbacks)?.onGDPRAgreed(false, getAgreementInfo(activity), extra)
            return
        }
        if (!showDialog || fragmentManager.findFragmentByTag(DIALOG_TAG) != null) return
        ConsentDialogFragment().apply {
            arguments = Bundle().apply { putBundle(ARG_EXTRA, extra) }
            isCancelable = false
        }.show(fragmentManager, DIALOG_TAG)
    }

    @JvmStatic
    fun setUdcStatus(context: Context, enabled: Boolean) {
        prefs(context).edit().putBoolean(KEY_UDC, enabled).apply()
    }

    @JvmStatic
    fun getAgreementInfo(context: Context): AgreementInfo {
        val udc = prefs(context).getBoolean(KEY_UDC, false)
        return AgreementInfo(udc, isFirebaseEnabled(context))
    }

    private fun hasAnswer(context: Context) = prefs(context).contains(KEY_UDC)

    private fun prefs(context: Context) = context.applicationContext.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)

    private const val ARG_EXTRA = "extra"

    class ConsentDialogFragment : DialogFragment() {
        override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
            val context = requireContext()
            val appName = context.getString(appType?.nameResourceId?.takeIf { it != 0 } ?: R.string.app_name)
            return AlertDialog.Builder(context, R.style.Theme_GDPR_Dialog)
                .setTitle(R.string.str_gdpr_title)
                .setMessage(context.getString(R.string.str_gdpr_message, appName))
                .setPositiveButton(R.string.str_gdpr_agree) { _, _ -> answer(true) }
                .setNegativeButton(R.string.str_gdpr_disagree) { _, _ -> answer(false) }
                .create()
        }

        private fun answer(agreeUdc: Boolean) {
            val activity = activity ?: return
            setUdcStatus(activity, agreeUdc)
            val info = AgreementInfo(agreeUdc, firebaseForUdc(agreeUdc))
            (activity as? Callbacks)?.onGDPRAgreed(true, info, arguments?.getBundle(ARG_EXTRA))
        }
    }
}
