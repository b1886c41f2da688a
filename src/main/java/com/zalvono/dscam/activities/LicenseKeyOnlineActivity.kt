/*
 * Rejects keys that OnlineLicenseDataManager reports as duplicated, then verifies the rest with
 * the server for the selected device and, only if verification passes, activates them. The verify
 * result decides whether to mark blocked or zero-quota keys in the key fragment or to chain into
 * the activate task with the same device id and key string. Success opens MainActivity. Each
 * failure after the busy state is set shows an alert and clears it.
 */
package com.zalvono.dscam.activities

import android.content.Intent

import com.zalvono.dscam.R
import com.zalvono.dscam.models.OnlineLicenseDataManager
import com.zalvono.dscam.tasks.AbstractNetworkTask
import com.zalvono.dscam.tasks.NetworkTask
import com.zalvono.dscam.tasks.license.SrvLicenseActivateTask
import com.zalvono.dscam.tasks.license.SrvLicenseVerifyTask
import com.zalvono.dscam.utils.SynoUtils
import com.zalvono.dscam.vos.svswebapi.license.LicenseActVo
import com.zalvono.dscam.vos.svswebapi.license.LicenseVerifyVo

class LicenseKeyOnlineActivity : LicenseKeyBaseActivity() {
    private var verifyTask: SrvLicenseVerifyTask? = null
    private var actTask: SrvLicenseActivateTask? = null

    /**
     * Stops at the first duplicated key with a single alert, before the busy state is set, so
     * nothing needs clearing.
     */
    override fun processKeys() {
        // check duplicated
        for (key in keyFragment.keyList) {
            if (OnlineLicenseDataManager.getInstance().isKeyDuplicated(key)) {
                SynoUtils.getPlaintAlertDialogBuilder(
                    this@LicenseKeyOnlineActivity,
                    R.string.alert_used_license
                ).show()
                return
            }
        }

        // do verify and activate key
        setBusyStatus(true)
        // A missing selectedDsId extra falls back to 0.
        doVerifyAndActivateKey(
            intent.getIntExtra("selectedDsId", 0),
            keyFragment.formattedLicenseString
        )
    }

    private fun doVerifyAndActivateKey(dsId: Int, strKeyList: String) {
        verifyTask?.takeIf { !it.isComplete }?.abort()

        val task = SrvLicenseVerifyTask(dsId, strKeyList).apply {
            setOnCompleteListener(object : AbstractNetworkTask.OnCompleteListener<LicenseVerifyVo> {
                override fun onComplete(vo: LicenseVerifyVo) {
                    val verifyKey = vo.data.verifyKey
                    val blockedList = vo.data.blackList
                    // A non-empty comma-separated blacklist from the server takes priority over
                    // the verifyKey check. It is split to mark keys, and the raw string is shown
                    // in the dialog.
                    if (!blockedList.isNullOrEmpty()) {
                        val blacklist = blockedList.split(",")
                        keyFragment.setBlackList(blacklist)
                        showLicenseReusedErrorDialog(blockedList)
                        setBusyStatus(false)
                    } else if (verifyKey <= 0) {
                        val keyList = keyFragment.keyList
                        val keyInfo = vo.data.keyInfo
                        val blacklist = keyInfo.mapIndexedNotNull { index, key ->
                            if (key.quota <= 0) keyList[index] else null
                        }
                        keyFragment.setBlackList(blacklist)
                        SynoUtils.getPlaintAlertDialogBuilder(
                            this@LicenseKeyOnlineActivity,
                            R.string.license_invalid
                        ).show()
                        setBusyStatus(false)
                    } else {
                        // Activation starts only after a clean verification and reuses the same
                        // dsId and key string; the busy state stays set across the chain.
                        doActivateKey(dsId, strKeyList)
                    }
                }
            })

            setOnExceptionListener(object : AbstractNetworkTask.OnExceptionListener {
                override fun onException(e: Exception) {
                    SynoUtils.getPlaintAlertDialogBuilder(
                        this@LicenseKeyOnlineActivity,
                        R.string.invalid_licenses
                    ).show()
                    setBusyStatus(false)
                }
            })
        }
        task.execute()
        verifyTask = task
    }

    private fun doActivateKey(dsId: Int, strKeyList: String) {
        actTask?.takeIf { !it.isComplete }?.abort()

        val task = SrvLicenseActivateTask(dsId, strKeyList).apply {
            setOnCompleteListener(object : AbstractNetworkTask.OnCompleteListener<LicenseActVo> {
                override fun onComplete(vo: LicenseActVo) {
                    when {
                        // Keys listed in activationErrorList, comma-separated, are marked in the
                        // fragment and reported together in one dialog.
                        !vo.data.activationErrorList.isNullOrEmpty() -> {
                            val activationErrorList = vo.data.activationErrorList
                            val list = activationErrorList.split(",")
                            keyFragment.setBlackList(list)
                            showLicenseReusedErrorDialog(vo.data.activationErrorList)
                            setBusyStatus(false)
                        }

                        else -> {
                            // Busy is not cleared on success because the flow leaves this
                            // activity.
                            val intent = Intent(this@LicenseKeyOnlineActivity, MainActivity::class.java)
                            SynoUtils.startActivityWithFlag(
                                tagName, this@LicenseKeyOnlineActivity, intent
                            )
                        }
                    }
                }
            })

            // Both verify and activate exceptions show the same invalid-licenses alert, so the
            // user cannot tell which step failed.
            setOnExceptionListener(object : AbstractNetworkTask.OnExceptionListener {
                override fun onException(e: Exception) {
                    SynoUtils.getPlaintAlertDialogBuilder(
                        this@LicenseKeyOnlineActivity,
                        R.string.invalid_licenses
                    ).show()
                    setBusyStatus(false)
                }
            })
        }
        task.execute()
        actTask = task
    }
}
