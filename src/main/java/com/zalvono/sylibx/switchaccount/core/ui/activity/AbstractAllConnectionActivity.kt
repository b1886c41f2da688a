/*
 * Shows the user's saved connections in three lists and handles logging in to them or removing
 * them. The three lists are the signed-in connections, the inactive history and the history that
 * belongs to other services. On every start, initAllHistories reads all records from
 * ShareHistoryManager, sorts each one by whether it has cookie data and which service it has, and
 * fills the three adapters. Clicks come back through the adapter callbacks: a login either opens
 * the login activity or recovers the session through the view model. A removal asks for
 * confirmation, runs a subclass hook with a FlowController, logs out, and then removes the record
 * from the adapter, the cookie store and the stored history. LiveData and an observable
 * isProcessing flag on the view model drive success handling, error dialogs, OTP prompts and the
 * progress dialog, so initProgressDialog and initView must run in onCreate before onStart touches
 * any views.
 */
package com.zalvono.sylibx.switchaccount.core.ui.activity

import android.app.Activity
import android.os.Bundle
import android.view.KeyEvent
import android.view.MenuItem
import android.view.View
import android.widget.TextView
import android.content.Intent

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.databinding.Observable
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.zalvono.sylibx.syhttp3.relay.utils.RelayUtil
import com.zalvono.sylib.utilities.util.AvatarColorUtil
import com.zalvono.sylibx.login.model.AuthVo
import com.zalvono.sylibx.login.model.LoginData
import com.zalvono.sylibx.login.ui.BaseLoginActivity
import com.zalvono.sylibx.login.ui.OtpInputDialogFragment
import com.zalvono.sylibx.login.ui.util.OtpUtil
import com.zalvono.sylibx.switchaccount.R
import com.zalvono.sylibx.switchaccount.core.history.LoginCommon
import com.zalvono.sylibx.switchaccount.core.history.manager.ShareHistoryManager
import com.zalvono.sylibx.switchaccount.core.history.model.HistoryRecord
import com.zalvono.sylibx.switchaccount.core.history.model.HistoryRecordWrapper
import com.zalvono.sylibx.switchaccount.core.manager.CookieManager
import com.zalvono.sylibx.switchaccount.core.manager.ProgressDialogManager
import com.zalvono.sylibx.switchaccount.core.manager.SwitchAccountManager
import com.zalvono.sylibx.switchaccount.core.manager.other.interfaces.FlowController
import com.zalvono.sylibx.switchaccount.core.manager.other.util.LogoutUtil
import com.zalvono.sylibx.switchaccount.core.manager.other.util.PackageUtil
import com.zalvono.sylibx.switchaccount.core.ui.adapter.AllConnectionAdapter
import com.zalvono.sylibx.switchaccount.core.ui.adapter.Category
import com.zalvono.sylibx.switchaccount.core.ui.util.ActivityUtil
import com.zalvono.sylibx.switchaccount.core.ui.util.AlertDialogUtil
import com.zalvono.sylibx.switchaccount.core.ui.util.KeyboardUtil
import com.zalvono.sylibx.switchaccount.core.ui.util.LoginErrorUtil
import com.zalvono.sylibx.switchaccount.core.ui.util.setVisibleOrGone
import com.zalvono.sylibx.switchaccount.core.ui.viewmodel.SwitchLoginViewModel
import com.zalvono.sylibx.switchaccount.core.ui.widget.DividerItemDecoration
import com.zalvono.sylibx.sycertificatemanager.util.AbstractCertificateUtil

/**
 * Subclasses must supply the view model and the two pre-removal hooks; every other hook has a
 * default that does nothing or returns a plain value.
 */
abstract class AbstractAllConnectionActivity : AppCompatActivity(), AllConnectionAdapter.Callbacks,
    OtpInputDialogFragment.OtpDialogCallBack {

    companion object {
        /**
         * Default for showAddConnectionButton; a subclass overrides the property, not this
         * constant, to hide the add button.
         */
        private const val showAddConnectionButtonDefault = true
    }

    /**
     * Set in onCreate; holds every stored record and is also the lookup that maps a LoginData back
     * to its HistoryRecord.
     */
    private lateinit var mShareHistoryManager: ShareHistoryManager

    //current connections
    private lateinit var mCurrentConnectionsAdapter: AllConnectionAdapter
    /**
     * The adapters are created in onCreate, before setContentView; the recycler views are bound to
     * them later, in initView.
     */
    private lateinit var mCurrentConnectionsRecycleView: RecyclerView
    private lateinit var mHistoryConnectionsAdapter: AllConnectionAdapter
    private lateinit var mHistoryConnectionsRecycleView: RecyclerView
    private lateinit var mOtherConnectionsAdapter: AllConnectionAdapter
    private lateinit var mOtherConnectionsRecyclerView: RecyclerView

    /**
     * Public read-only view of the dialog manager; because it is lateinit, reading it before
     * onCreate throws UninitializedPropertyAccessException.
     */
    val progressDialogManager get() = mProgressDialogManager

    protected lateinit var mProgressDialogManager: ProgressDialogManager

    protected open val showAddConnectionButton get() = showAddConnectionButtonDefault

    /**
     * Called from the authResult observer with the pair swapped: pair.second is passed as
     * LoginData and pair.first as AuthVo. While it is null, a successful login triggers nothing
     * here.
     */
    private var loginSuccessHandler: OnLoginSuccessHandler? = null

    /**
     * Kept so onDestroy can unregister it; otherwise the isProcessing observable would keep
     * calling into, and referencing, a destroyed activity.
     */
    private var processingCallback: Observable.OnPropertyChangedCallback? = null

    /**
     * Called many times. The processing callback is added to and removed from whatever this
     * returns at each call, so it must return the same instance for the whole activity lifetime.
     */
    protected abstract fun getSwitchLoginViewModel(): SwitchLoginViewModel

    protected fun setOnLoginSuccessHandler(h: OnLoginSuccessHandler?) {
        this.loginSuccessHandler = h
    }

    /**
     * Runs when the user declines the certificate in the error dialog shown by onHandleLoginFail.
     */
    open fun onCertificateUnTrust() = Unit

    /**
     * Runs after the logout progress dialog is shown. The implementation must eventually call
     * proceed, which logs out, or cancel, which hides the dialog; if it calls neither, the dialog
     * stays on screen.
     */
    abstract fun doTaskBeforeRemoveCurrent(
        record: HistoryRecord,
        flowController: FlowController
    )

    /**
     * Same contract as doTaskBeforeRemoveCurrent, but proceed here logs out the history record
     * through LogoutUtil.
     */
    abstract fun doTaskBeforeRemoveHistory(
        record: HistoryRecord,
        flowController: FlowController
    )

    /**
     * Called only after a successful logout whose record still exists, and before that record is
     * deleted; the flag is true when record.noise is non-null.
     */
    protected open fun onLogoutSuccess(record: HistoryRecord, isUseWebLogin: Boolean) = Unit

    /**
     * Badge shown on current and history rows; rows in the other-service section always get 0.
     */
    open fun getRecordBadgeNumber(record: HistoryRecord): Int = 0

    open fun getRecordAvatarColor(record: HistoryRecord): Int =
        AvatarColorUtil.getAvatarColor(record.account, this)

    /**
     * Used only for the single record matching the view model's currentLoginData; all other rows
     * use getRecordAvatarColor.
     */
    open fun getCurrentRecordColor(record: HistoryRecord): Int =
        AvatarColorUtil.getAvatarColor(record.account, this)

    /**
     * The adapters and the progress dialog must exist before the observers are registered, because
     * observers may fire as soon as the activity starts. initView runs last and sets the content
     * view.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mShareHistoryManager =
            ShareHistoryManager.getInstance(applicationContext)
        //initial 3 connections view
        mCurrentConnectionsAdapter = AllConnectionAdapter(this, Category.Current)
        mHistoryConnectionsAdapter = AllConnectionAdapter(this, Category.History)
        mOtherConnectionsAdapter = AllConnectionAdapter(this, Category.Other)
        initProgressDialog()

        with(getSwitchLoginViewModel()) {
            // LiveData can hold null, for example after being reset, so null values are skipped
            // rather than passed on.
            authResult.observe(this@AbstractAllConnectionActivity) {
                it ?: return@observe
                loginSuccessHandler?.handle(it.second, it.first)
            }
            loginException.observe(this@AbstractAllConnectionActivity) { loginException ->
                loginException ?: return@observe
                onHandleLoginFail(loginException.exception, loginException.loginData)
            }

            otpException.observe(this@AbstractAllConnectionActivity) { otpException ->
                otpException ?: return@observe
                OtpUtil.handleOtpError(
                    this@AbstractAllConnectionActivity, otpException.exception,
                    otpException.isSupportTrustDevice
                )
            }
            // Every logout reported here is treated as the current connection (isCurrent true), so
            // onHandleLogoutFinish will also navigate to the portal; a null LoginData is ignored.
            logoutResult.observe(this@AbstractAllConnectionActivity) { result ->
                result.first?.let { onHandleLogoutFinish(it, true, result.second) }
            }
            // Only an explicit true shows the dialog; null and false do nothing.
            isCurrentLeaved.observe(this@AbstractAllConnectionActivity) { isLeaved ->
                if (isLeaved == true) {
                    doShowCurrentIsLeavedAlertDialog()
                }
            }
        }
        initView()
    }

    /**
     * Reuses the LoginData stored with the last OTP error, writes the code and trust choice into
     * that same object, and restarts login. If no OTP error is pending, the input is dropped.
     */
    override fun onOtpTextInput(input: String, isTrust: Boolean) {
        val otpException = getSwitchLoginViewModel().otpException.value ?: return
        val loginData = otpException.loginData
        with(loginData) {
            otpCode = input
            isTrustDevice = isTrust
        }
        getSwitchLoginViewModel().startLogin(loginData)
    }

    override fun onOtpCancel() {
        getSwitchLoginViewModel().cancelLogin()
    }

    /**
     * The callback ignores which property changed and reads isProcessing each time, so the dialog
     * always follows the flag's current value. Cancelling the dialog cancels the login in
     * progress.
     */
    private fun initProgressDialog() {
        mProgressDialogManager = ProgressDialogManager(this)
        processingCallback = object :
            Observable.OnPropertyChangedCallback() {
            override fun onPropertyChanged(sender: Observable?, propertyId: Int) {
                if (getSwitchLoginViewModel().isProcessing.get() == true) {
                    // Show the progress dialog
                    mProgressDialogManager.showProgressDialog()
                } else {
                    // Dismiss the progress dialog
                    mProgressDialogManager.hideProgressDialog()
                }
            }
        }
        getSwitchLoginViewModel().isProcessing.addOnPropertyChangedCallback(processingCallback!!)
        mProgressDialogManager.setProgressDialogCancelListener { getSwitchLoginViewModel().cancelLogin() }
    }

    /**
     * Open so a subclass can replace the default dialog, which points to the login portal
     * activity.
     */
    open fun doShowCurrentIsLeavedAlertDialog() {
        ActivityUtil.showCurrentIsLeavedAlertDialog(
            this,
            getSwitchLoginViewModel().activityCallBack.getLoginPortalActivityClass()
        )
    }

    /**
     * Reloads the lists on every start, so they are refreshed after returning from the login or
     * certificate activities.
     */
    override fun onStart() {
        super.onStart()
        initAllHistories()
    }

    /**
     * Only request code 32 with RESULT_OK and both the login-data and "sid_vo" extras present is
     * passed to the view model; any other result is ignored silently.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        super.onActivityResult(requestCode, resultCode, intent)
        if (requestCode != 32) {
            return
        }
        if (resultCode != Activity.RESULT_OK) {
            return
        }
        intent ?: return
        val loginData = intent.getParcelableExtra<LoginData>(BaseLoginActivity.EXTRA_LOGIN_DATA)
        val sidVo = intent.getParcelableExtra<AuthVo>("sid_vo")
        if (loginData == null || sidVo == null) {
            return
        }
        getSwitchLoginViewModel().onLoginSuccess(sidVo, loginData)
    }

    override fun onDestroy() {
        super.onDestroy()
        mProgressDialogManager.release()
        // Removed from the view model's observable so the callback does not keep this activity
        // alive after destruction.
        processingCallback?.let { getSwitchLoginViewModel().isProcessing.removeOnPropertyChangedCallback(it) }
        processingCallback = null
    }

    /**
     * A record that is not recoverable opens the login activity prefilled with its data; otherwise
     * the session is recovered in place. The progress dialog is hidden later by the isProcessing
     * callback or by onHandleLoginFail.
     */
    override fun onClickHistoryLogin(historyRecord: HistoryRecord) {
        if (!historyRecord.toLoginData().isRecoverable) {
            ActivityUtil.navigateToLoginActivity(
                this,
                historyRecord.toLoginData(),
                getSwitchLoginViewModel().activityCallBack.getLoginActivityClass()
            )
            return
        }
        mProgressDialogManager.showProgressDialog()
        getSwitchLoginViewModel().recoverConnection(historyRecord.toLoginData())
    }

    /**
     * Public entry point that only forwards to the private onReLogin.
     */
    fun testOnReLogin(loginData: LoginData) {
        this.onReLogin(loginData)
    }

    /**
     * Builds a record with this package's service so the usual history-login path can be reused;
     * called when a certificate is trusted.
     */
    private fun onReLogin(loginData: LoginData) {
        val synoService = LoginCommon.getSynoService(packageName)
        onClickHistoryLogin(HistoryRecord(loginData, synoService))
    }

    /**
     * The clicked record is not used; removeCurrent looks up the record from the view model's
     * currentLoginData instead.
     */
    override fun onClickCurrentRemove(historyRecord: HistoryRecord) {
        AlertDialogUtil.showConfirmRemoveRecordAlertDialog(this) { removeCurrent() }
    }

    /**
     * Returns without showing any dialog if there is no current login, it has no baseUrl, or no
     * stored history matches it.
     */
    private fun removeCurrent() {
        val loginData = getSwitchLoginViewModel().currentLoginData ?: return
        if (loginData.baseUrl == null) {
            return
        }
        val historyRecord = mShareHistoryManager.getHistory(loginData)
        if (historyRecord == null) {
            return
        }
        // Shown before the hook runs; it is hidden by cancel, or by onHandleLogoutFinish once
        // logoutResult arrives.
        mProgressDialogManager.showLogoutProgressDialog()
        doTaskBeforeRemoveCurrent(historyRecord, object : FlowController {
            override fun proceed() {
                logoutCurrent(loginData)
            }

            override fun cancel() {
                mProgressDialogManager.hideLogoutProgressDialog()
            }
        })
    }

    /**
     * The outcome arrives asynchronously through the logoutResult observer set up in onCreate.
     */
    private fun logoutCurrent(loginData: LoginData) {
        getSwitchLoginViewModel().logout(loginData)
    }

    /**
     * Hides the dialog first, so it closes even when the history record is already gone. The
     * record is removed whether or not logout succeeded; only onLogoutSuccess depends on
     * isSuccess, and only the current connection navigates away.
     */
    private fun onHandleLogoutFinish(loginData: LoginData, isCurrent: Boolean, isSuccess: Boolean) {
        mProgressDialogManager.hideLogoutProgressDialog()
        val history = mShareHistoryManager.getHistory(loginData)
        if (history == null) {
            return
        }
        if (isSuccess) {
            onLogoutSuccess(history, history.noise != null)
        }
        removeRecord(history)
        if (isCurrent) {
            ActivityUtil.navigateWhenLogout(
                this,
                getSwitchLoginViewModel().activityCallBack.getLoginPortalActivityClass()
            )
        }
    }

    override fun onClickHistoryRemove(historyRecord: HistoryRecord) {
        AlertDialogUtil.showConfirmRemoveRecordAlertDialog(this) {
            removeHistory(historyRecord)
        }
    }

    /**
     * Same show-hook-proceed pattern as removeCurrent, but it works on the clicked record
     * directly.
     */
    private fun removeHistory(record: HistoryRecord) {
        mProgressDialogManager.showLogoutProgressDialog()
        doTaskBeforeRemoveHistory(record, object : FlowController {
            override fun proceed() {
                logoutHistory(record)
            }

            override fun cancel() {
                mProgressDialogManager.hideLogoutProgressDialog()
            }
        })
    }

    private fun logoutHistory(
        record: HistoryRecord,
    ) {
        // Without cookie data there is no session to end, so the record is finished as a failed,
        // non-current logout: it is removed but onLogoutSuccess is skipped.
        val cookieData = CookieManager.getInstance(applicationContext).getCookieData(record)
        if (cookieData == null) {
            onHandleLogoutFinish(record.toLoginData(), false, false)
            return
        }
        // Runs in lifecycleScope, so the work is tied to this activity's lifecycle; the callback
        // sends both outcomes to onHandleLogoutFinish.
        LogoutUtil.doLogout(
            record,
            cookieData,
            applicationContext,
            lifecycleScope
        ) { isSuccess ->
            onHandleLogoutFinish(record.toLoginData(), false, isSuccess)
        }
    }

    /**
     * The section is chosen by membership, checking current first and then history; any other
     * record is assumed to be in the other list. Cookies and the stored entry are then deleted so
     * the record does not return on the next onStart.
     */
    private fun removeRecord(historyRecord: HistoryRecord?) {
        if (historyRecord == null) return
        if (mCurrentConnectionsAdapter.contain(historyRecord)) {
            mCurrentConnectionsAdapter.remove(historyRecord)
            updateCurrentConnectionsTitle()
        } else if (mHistoryConnectionsAdapter.contain(historyRecord)) {
            mHistoryConnectionsAdapter.remove(historyRecord)
            updateHistoryConnectionsTitle()
        } else {
            mOtherConnectionsAdapter.remove(historyRecord)
            updateOtherConnectionsTitle()
        }
        CookieManager.getInstance(applicationContext).removeCookieData(historyRecord)
        mShareHistoryManager.deleteHistory(historyRecord)
    }

    /**
     * Only the header is toggled here; the recycler view keeps its visibility even when empty.
     */
    private fun updateCurrentConnectionsTitle() {
        val currentConnectionsTitle =
            findViewById<TextView>(R.id.current_connections_title)
        if (mCurrentConnectionsAdapter.itemCount == 0) {
            currentConnectionsTitle.visibility = View.GONE
        } else {
            currentConnectionsTitle.visibility = View.VISIBLE
        }
    }

    private fun updateHistoryConnectionsTitle() {
        val historyConnectionsTitle =
            findViewById<TextView>(R.id.history_connections_title)
        if (mHistoryConnectionsAdapter.itemCount == 0) {
            historyConnectionsTitle.visibility = View.GONE
        } else {
            historyConnectionsTitle.visibility = View.VISIBLE
        }
    }

    /**
     * The other section has three header views, the title, description and divider, which always
     * share the same visibility.
     */
    private fun updateOtherConnectionsTitle() {
        val otherConnectionTitle =
            findViewById<TextView>(R.id.other_connection_title)
        val otherConnectionDescribe =
            findViewById<TextView>(R.id.other_connection_describe)
        val otherConnectionDivider =
            findViewById<View>(R.id.other_connection_divider)
        if (mOtherConnectionsAdapter.itemCount == 0) {
            otherConnectionTitle.visibility = View.GONE
            otherConnectionDescribe.visibility = View.GONE
            otherConnectionDivider.visibility = View.GONE
        } else {
            otherConnectionTitle.visibility = View.VISIBLE
            otherConnectionDescribe.visibility = View.VISIBLE
            otherConnectionDivider.visibility = View.VISIBLE
        }
    }

    /**
     * setContentView happens here, so every findViewById in this class and the lateinit recycler
     * views depend on initView having run.
     */
    private fun initView() {
        setContentView(R.layout.activity_all_connection_sa)
        val view = window.decorView.rootView
        initToolbar()
        KeyboardUtil.hideKeyboard(view)
        initCurrentConnectionsRecycleView()
        initHistoryConnectionsRecycleView()
        initOtherConnectionsRecyclerView()
        val addConnectionButton = view.findViewById<View>(R.id.add_connection)
        // The add button opens the login activity with null data, meaning a blank new connection.
        setVisibleOrGone(addConnectionButton, this.showAddConnectionButton)
        addConnectionButton.setOnClickListener {
            ActivityUtil.navigateToLoginActivity(
                this,
                null,
                getSwitchLoginViewModel().activityCallBack.getLoginActivityClass()
            )
        }
    }

    private fun initCurrentConnectionsRecycleView() {
        mCurrentConnectionsRecycleView = findViewById(R.id.current_connections_recycler_view)
        val context = mCurrentConnectionsRecycleView.context
        mCurrentConnectionsRecycleView.adapter = mCurrentConnectionsAdapter
        mCurrentConnectionsRecycleView.addItemDecoration(
            DividerItemDecoration(
                context,
                R.drawable.divider
            )
        )
        mCurrentConnectionsRecycleView.layoutManager = LinearLayoutManager(this)
        mCurrentConnectionsRecycleView.isNestedScrollingEnabled = false
    }

    private fun initHistoryConnectionsRecycleView() {
        mHistoryConnectionsRecycleView = findViewById(R.id.history_connections_recycler_view)
        val context = mHistoryConnectionsRecycleView.context
        mHistoryConnectionsRecycleView.adapter = mHistoryConnectionsAdapter
        mHistoryConnectionsRecycleView.addItemDecoration(
            DividerItemDecoration(
                context,
                R.drawable.divider
            )
        )
        mHistoryConnectionsRecycleView.layoutManager = LinearLayoutManager(this)
        mHistoryConnectionsRecycleView.isNestedScrollingEnabled = false
    }

    /**
     * Besides binding the list, this sets the header title and description text for the
     * other-service section.
     */
    private fun initOtherConnectionsRecyclerView() {
        mOtherConnectionsRecyclerView = findViewById(R.id.other_connections_recycler_view)
        val context = mCurrentConnectionsRecycleView.context
        mOtherConnectionsRecyclerView.adapter = mOtherConnectionsAdapter
        mOtherConnectionsRecyclerView.addItemDecoration(
            DividerItemDecoration(
                context,
                R.drawable.divider
            )
        )
        mOtherConnectionsRecyclerView.layoutManager = LinearLayoutManager(this)
        mOtherConnectionsRecyclerView.isNestedScrollingEnabled = false

        val otherConnectionTitle =
            findViewById<TextView>(R.id.other_connection_title)
        otherConnectionTitle.text =
            getString(R.string.str_history_account)
        val otherConnectionDescribe =
            findViewById<TextView>(R.id.other_connection_describe)
        otherConnectionDescribe.text =
            getString(R.string.str_history_account_description)
    }

    private fun initToolbar() {
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        toolbar.setNavigationIcon(R.drawable.ic_back)
        // Sends a back key down and up pair to the root view, so the toolbar arrow behaves like
        // the hardware back key.
        toolbar.setNavigationOnClickListener(View.OnClickListener { view: View ->
            val decorView = view.rootView
            decorView.dispatchKeyEvent(
                KeyEvent(
                    KeyEvent.ACTION_DOWN,
                    KeyEvent.KEYCODE_BACK
                )
            )
            decorView.dispatchKeyEvent(
                KeyEvent(
                    KeyEvent.ACTION_UP,
                    KeyEvent.KEYCODE_BACK
                )
            )
        })
    }

    /**
     * Hides the progress dialog, then passes the error to LoginErrorUtil. The QuickConnect flag is
     * taken from the baseUrl host. isWebLoginInvalidPort is true only when checkResultCode equals
     * the certificate-error constant. Trusting the certificate retries through onReLogin, but only
     * when loginData is non-null.
     */
    open fun onHandleLoginFail(exception: Exception, loginData: LoginData?) {
        mProgressDialogManager.hideProgressDialog()
        val certificateManageActivityClass =
            getSwitchLoginViewModel().activityCallBack.getCertificateManageActivityClass()
        val loginActivityClass =
            getSwitchLoginViewModel().activityCallBack.getLoginActivityClass()
        LoginErrorUtil.showError(
            fragmentActivity = this,
            throwable = exception,
            isUsingQC = RelayUtil.isQuickConnectId(loginData?.baseUrl?.host),
            isWebLoginInvalidPort = getSwitchLoginViewModel().checkResultCode.value == SwitchAccountManager.CHECK_RESULT_CERTIFICATE_ERROR,
            canEdit = true,
            certificateCallBack = object : AbstractCertificateUtil.CallBack {
                override fun trust() {
                    loginData ?: return
                    onReLogin(loginData)
                }

                override fun unTrust() {
                    onCertificateUnTrust()
                }

            },
            loginData = loginData,
            certificateManageActivityClass = certificateManageActivityClass,
            loginActivityClass = loginActivityClass
        )
    }

    /**
     * Row menu items are ignored unless a subclass overrides this.
     */
    override fun onClickHistoryMenuItem(menuItem: MenuItem, recordWrapper: HistoryRecordWrapper) = Unit

    /**
     * Synchronized on the activity. It finds the active connection through
     * getHistory(currentLoginData), wraps it as the used current entry, and drops it from the
     * local list so initConnections does not sort it a second time.
     */
    @Synchronized
    protected fun initAllHistories() {
        val currentConnections = ArrayList<HistoryRecordWrapper>()
        val historyConnections = ArrayList<HistoryRecordWrapper>()
        val otherConnections = ArrayList<HistoryRecordWrapper>()
        val allHistory: MutableList<HistoryRecord> = mShareHistoryManager.allHistory
        val currentLoginData =
            getSwitchLoginViewModel().currentLoginData
        val current = mShareHistoryManager.getHistory(currentLoginData)

        if (current != null) {
            currentConnections.add(
                HistoryRecordWrapper(
                    current,
                    getRecordBadgeNumber(current),
                    mIsCurrentUsed = true,
                    mAvatarColor = getCurrentRecordColor(current)
                )
            )

            allHistory.remove(current)
        }

        initConnections(allHistory, currentConnections, historyConnections, otherConnections)
        initCurrentConnectionView(currentConnections)
        initHistoryConnectionView(historyConnections)
        initOtherConnectionView(otherConnections)
    }

    /**
     * Example: a record with cookie data goes to the current section but is not marked as used. A
     * record without cookies, on a device that supports switching accounts, whose service differs
     * from this package's service, goes to other with badge 0 and the unable color. Every
     * remaining record goes to history.
     */
    private fun initConnections(
        allRecords: MutableList<HistoryRecord>,
        currentConnections: MutableList<HistoryRecordWrapper>,
        historyConnections: MutableList<HistoryRecordWrapper>,
        otherConnections: MutableList<HistoryRecordWrapper>,
    ) {
        val cookieManager = CookieManager.getInstance(applicationContext)
        val supportSwitchAccount = PackageUtil.isSupportSwitchAccount(this)

        for (record in allRecords) {
            //from history, still logged in
            if (cookieManager.getCookieData(record) != null) {
                currentConnections.add(
                    HistoryRecordWrapper(
                        record,
                        getRecordBadgeNumber(record),
                        false,
                        getRecordAvatarColor(record)
                    )
                )
            } else {
                if (supportSwitchAccount && record.service != LoginCommon.getSynoService(packageName)) {
                    //from history, but belongs to another service
                    val unableColor = ContextCompat.getColor(
                        applicationContext,
                        R.color.avatarColorUnable
                    )
                    otherConnections.add(
                        HistoryRecordWrapper(
                            record,
                            0,
                            false,
                            unableColor
                        )
                    )
                } else {
                    historyConnections.add(
                        HistoryRecordWrapper(
                            record,
                            getRecordBadgeNumber(record),
                            false,
                            getRecordAvatarColor(record)
                        )
                    )
                }
            }
        }
    }

    /**
     * The title and list are shown only when the list is non-empty, and the adapter receives items
     * only in that case.
     */
    @Synchronized
    private fun initCurrentConnectionView(currentConnections: List<HistoryRecordWrapper>) {
        val title = findViewById<TextView>(R.id.current_connections_title)

        val isHas = currentConnections.isNotEmpty()

        setVisibleOrGone(title, isHas)
        setVisibleOrGone(mCurrentConnectionsRecycleView, isHas)

        if (isHas) {
            mCurrentConnectionsAdapter.addAll(currentConnections)
        }
    }

    /**
     * Same show-or-hide and fill logic as initCurrentConnectionView, applied to the history
     * section.
     */
    @Synchronized
    private fun initHistoryConnectionView(historyConnections: List<HistoryRecordWrapper>) {
        val title = findViewById<TextView>(R.id.history_connections_title)

        val isHas = historyConnections.isNotEmpty()
        setVisibleOrGone(title, isHas)
        setVisibleOrGone(mHistoryConnectionsRecycleView, isHas)
        if (isHas) {
            mHistoryConnectionsAdapter.addAll(historyConnections)
        }
    }

    /**
     * All four views in the other section follow the same non-empty check, together with the
     * adapter fill.
     */
    @Synchronized
    private fun initOtherConnectionView(otherConnections: List<HistoryRecordWrapper>) {
        val title = findViewById<TextView>(R.id.other_connection_title)
        val describe = findViewById<TextView>(R.id.other_connection_describe)
        val divider: View = findViewById(R.id.other_connection_divider)

        val isHas = otherConnections.isNotEmpty()
        setVisibleOrGone(mOtherConnectionsRecyclerView, isHas)
        setVisibleOrGone(title, isHas)
        setVisibleOrGone(describe, isHas)
        setVisibleOrGone(divider, isHas)

        if (isHas) {
            mOtherConnectionsAdapter.addAll(otherConnections)
        }
    }

    /**
     * Declared as a fun interface so setOnLoginSuccessHandler can be given a lambda.
     */
    fun interface OnLoginSuccessHandler {
        fun handle(loginData: LoginData, authVo: AuthVo)
    }
}
