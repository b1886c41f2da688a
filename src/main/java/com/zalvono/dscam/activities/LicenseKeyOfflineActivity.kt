/*
 * Activates or deactivates license keys through the offline license tasks, sending the device
 * model, serial and entered keys, and records each successful operation in
 * OfflineLicenseDataManager. processKeys sets the busy state and branches on activateMode.
 * Activation runs one activate task; deactivation first fetches a timestamp and only then runs the
 * deactivate task with it. The profile address, account and password, plus model and serial, are
 * read in onCreate and shared by both flows and by the login dialog. Each flow aborts its own
 * unfinished earlier task before starting a new one.
 */
package com.zalvono.dscam.activities

import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils

import com.zalvono.dscam.R
import com.zalvono.dscam.models.OfflineLicenseDataManager
import com.zalvono.dscam.models.ProfileModel
import com.zalvono.dscam.offlinelicense.OfflineLicenseData
import com.zalvono.dscam.tasks.AbstractNetworkTask
import com.zalvono.dscam.tasks.NetworkTask
import com.zalvono.dscam.tasks.license.SrvLicenseOfflineActivateTask
import com.zalvono.dscam.tasks.license.SrvLicenseOfflineDeactivateTask
import com.zalvono.dscam.tasks.license.SrvLicenseOfflineTimestampTask
import com.zalvono.dscam.utils.SynoUtils
import com.zalvono.dscam.vos.svswebapi.license.LicenseOfflineActVo
import com.zalvono.svslib.core.util.LogUtility
import java.util.Locale

class LicenseKeyOfflineActivity : LicenseKeyBaseActivity() {
    /**
     * Set only in onCreate and only when a ProfileModel extra is present; otherwise these stay
     * null and are passed to the tasks and the data manager as null.
     */
    private var model: String? = null
    private var serial: String? = null
    private var account: String? = null
    private var address: String? = null
    private var password: String? = null

    /**
     * One reference per task kind, so a repeated submit can abort the still-running task of the
     * same kind.
     */
    private var timeStampTask: SrvLicenseOfflineTimestampTask? = null
    private var activateTask: SrvLicenseOfflineActivateTask? = null
    private var deactivateTask: SrvLicenseOfflineDeactivateTask? = null

    /**
     * Busy is set here and cleared by the callbacks. The activate flow clears it in onFinish. The
     * deactivate flow clears it only on failure, so a successful deactivation stays busy behind
     * the login dialog.
     */
    override fun processKeys() {
        setBusyStatus(true)
        if (activateMode) {
            doActivateKey()
        } else {
            getTimeStampAndDeactivateKey()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val bundle = getIntent().extras
        val profile = bundle?.getSerializable("profiles") as? ProfileModel

        // Model and serial are read from the intent only inside this block, so a missing profile
        // also leaves them null.
        profile?.let {
            address = it.address
            account = it.account
            password = it.passwd
            model = getIntent().getStringExtra("model")
            serial = getIntent().getStringExtra("serial")
        }
    }

    private fun doActivateKey() {
        activateTask?.takeIf { !it.isComplete }?.abort()
        val task = SrvLicenseOfflineActivateTask(model, serial, keyFragment.formattedLicenseString)
        task.setOnCompleteListener(object : AbstractNetworkTask.OnCompleteListener<LicenseOfflineActVo?> {
            override fun onComplete(vo: LicenseOfflineActVo?) {
                // A null or unsuccessful result falls through to the add-failed alert. A
                // successful but blocked result shows the block alert instead of recording
                // anything.
                vo?.takeIf { it.isSuccess }?.let {
                    if (it.isBlocked) {
                        showBlockAlert(it.checkList)
                    } else {
                        // The ADD record keeps the task's seed and the returned encData alongside
                        // the profile and device data; the DEL record below has neither.
                        OfflineLicenseDataManager.getInstance().add(
                            keyFragment.formattedKeyList,
                            address,
                            account,
                            password,
                            model,
                            serial,
                            OfflineLicenseData.OPERATION.ADD,
                            task.seed,
                            it.encData
                        )
                        showConfirmLoginDialog()
                    }
                } ?: run {
                    SynoUtils.getPlaintAlertDialogBuilder(
                        this@LicenseKeyOfflineActivity,
                        R.string.alert_license_add_failed
                    ).show()
                }
            }
        })
        task.setOnExceptionListener(object : AbstractNetworkTask.OnExceptionListener {
            override fun onException(e: Exception) {
                LogUtility.e(tagName, "Fail to verify licenses Exception", e)
                SynoUtils.getPlaintAlertDialogBuilder(
                    this@LicenseKeyOfflineActivity,
                    R.string.alert_license_add_failed
                ).show()
            }
        })
        task.setOnFinishListener(object : NetworkTask.OnFinishListener {
            override fun onFinish() {
                setBusyStatus(false)
            }
        })

        task.execute()
        // Stored after execute so the next call to doActivateKey can abort this task if it is
        // still running.
        this.activateTask = task
    }

    /**
     * Only the ordinals are used: server status codes are compared positionally, so
     * MORE_THAN_THRESHOLD is 2 and MIGRATION_ERROR is 3. Reordering the entries would change which
     * statuses count as blocked.
     */
    enum class ActivationResult {
        NORMAL,
        LESS_THAN_THRESHOLD,
        MORE_THAN_THRESHOLD, MIGRATION_ERROR
    }

    /**
     * checkList maps hashed keys to status codes. Each raw key is stripped of non-word characters,
     * uppercased, suffixed with a fixed string and MD5-hashed to look up its status. For example,
     * with keys A, B, C and checkList {hash(A)=0, hash(B)=2}: duplicates are [C], blocked are [B],
     * the dialog shows "B", and the fragment marks [B, C].
     */
    fun showBlockAlert(checkList: Map<String, Int>?) {
        val keys = keyFragment.keyList
        val formattedKeys = keys.map { key ->
            val cleanKey = key.replace("\\W+".toRegex(), "").uppercase(Locale.getDefault())
            key to SynoUtils.md5(cleanKey + "SYNO_Survei")
        }

        // A key whose hash has no entry counts as a duplicate. When checkList is null, every
        // entered key is marked.
        val duplicateKeyList = checkList?.let { checks ->
            formattedKeys.filter { checks[it.second] == null }.map { it.first }
        } ?: ArrayList(keys)

        // With a null checkList no key is blocked, so the dialog is shown with an empty string.
        val blockedKeys = checkList?.let { checks ->
            formattedKeys.filter {
                isLicenseInBlockList(checks[it.second])
            }.map { it.first }
        } ?: ArrayList()

        showLicenseReusedErrorDialog(TextUtils.join(",", blockedKeys))
        val blacklist = ArrayList(blockedKeys).apply {
            addAll(duplicateKeyList)
        }
        keyFragment.setBlackList(blacklist)
    }

    private fun isLicenseInBlockList(status: Int?): Boolean {
        // A null status (key absent from checkList) is never treated as blocked.
        return status?.let {
            it == ActivationResult.MORE_THAN_THRESHOLD.ordinal ||
                    it == ActivationResult.MIGRATION_ERROR.ordinal
        } ?: false
    }

    /**
     * Deactivation needs a server timestamp first. Only a successful timestamp response chains
     * into doDeactivateKey, and the busy state is left set across the chain.
     */
    private fun getTimeStampAndDeactivateKey() {
        timeStampTask?.takeIf { !it.isComplete }?.abort()
        val task = SrvLicenseOfflineTimestampTask(model, serial)
        task.setOnCompleteListener(object : AbstractNetworkTask.OnCompleteListener<LicenseOfflineActVo?> {
            override fun onComplete(vo: LicenseOfflineActVo?) {
                if (vo != null && vo.isSuccess) {
                    doDeactivateKey(vo.timestamp)
                } else {
                    SynoUtils.getPlaintAlertDialogBuilder(
                        this@LicenseKeyOfflineActivity,
                        R.string.delete_licenses_failed
                    ).show()
                    setBusyStatus(false)
                }
            }
        })
        task.setOnExceptionListener(object : AbstractNetworkTask.OnExceptionListener {
            override fun onException(e: Exception) {
                LogUtility.e(tagName, "Fail to verify licenses Exception", e)
                SynoUtils.getPlaintAlertDialogBuilder(
                    this@LicenseKeyOfflineActivity,
                    R.string.delete_licenses_failed
                ).show()
                setBusyStatus(false)
            }
        })
        task.execute()
        timeStampTask = task
    }

    /**
     * Only non-empty key fields are sent for deactivation, while the recorded DEL entry uses the
     * formatted key list.
     */
    private fun doDeactivateKey(timestamp: Int) {
        deactivateTask?.takeIf { !it.isComplete }?.abort()
        val task = SrvLicenseOfflineDeactivateTask(
            model,
            serial,
            keyFragment.nonEmptyKeyList,
            timestamp
        )
        task.setOnCompleteListener(object : AbstractNetworkTask.OnCompleteListener<LicenseOfflineActVo?> {
            override fun onComplete(vo: LicenseOfflineActVo?) {
                if (vo != null && vo.isSuccess) {
                    OfflineLicenseDataManager.getInstance().add(
                        keyFragment.formattedKeyList,
                        address,
                        account,
                        password,
                        model,
                        serial,
                        OfflineLicenseData.OPERATION.DEL
                    )
                    // Busy is not cleared on success; the dialog's buttons move to another
                    // activity.
                    showConfirmLoginDialog()
                } else {
                    SynoUtils.getPlaintAlertDialogBuilder(
                        this@LicenseKeyOfflineActivity,
                        R.string.delete_licenses_failed
                    ).show()
                    setBusyStatus(false)
                }
            }
        })
        task.setOnExceptionListener(object : AbstractNetworkTask.OnExceptionListener {
            override fun onException(e: Exception) {
                LogUtility.e(tagName, "Fail to deactivate licenses Exception", e)
                SynoUtils.getPlaintAlertDialogBuilder(
                    this@LicenseKeyOfflineActivity,
                    R.string.delete_licenses_failed
                ).show()
                setBusyStatus(false)
            }
        })
        task.execute()
        deactivateTask = task
    }

    fun showConfirmLoginDialog() {
        // In the success dialog, "Login" opens DScamLoginActivity with "refill" set and the profile's
        // address, account and password prefilled. "Later" opens OfflineLicenseActivity.
        val id = if (activateMode) R.string.offline_license_activation_warning
        else R.string.offline_license_deactivation_warning

        SynoUtils.getConfirmDialogBuilder(this@LicenseKeyOfflineActivity, R.string.success,
            id, R.string.str_login, R.string.later,
            DialogInterface.OnClickListener { dialogInterface, i ->
                SynoUtils.startActivityWithFlag(
                    tagName, this@LicenseKeyOfflineActivity,
                    Intent(this@LicenseKeyOfflineActivity, DScamLoginActivity::class.java).apply {
                        putExtra("refill", true)
                        putExtra("address", address)
                        putExtra("user", account)
                        putExtra("pass", password)
                    }
                )
            },
            DialogInterface.OnClickListener { dialogInterface, i ->
                SynoUtils.startActivityWithFlag(tagName, this@LicenseKeyOfflineActivity,
                    Intent(this@LicenseKeyOfflineActivity, OfflineLicenseActivity::class.java)
                )
            }).show()
    }
}
