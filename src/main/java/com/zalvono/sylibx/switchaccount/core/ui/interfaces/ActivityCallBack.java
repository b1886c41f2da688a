/*
 * Lets the app supply the concrete activity classes that the switch-account screens start. Each
 * class must extend the base activity that its screen expects.
 */
package com.zalvono.sylibx.switchaccount.core.ui.interfaces;

import com.zalvono.sylibx.login.ui.BaseLoginActivity;
import com.zalvono.sylibx.switchaccount.core.ui.activity.AbstractAllConnectionActivity;
import com.zalvono.sylibx.switchaccount.core.ui.activity.AbstractSwitchLoginPortalActivity;
import com.zalvono.sylibx.sycertificatemanager.ui.activity.AbstractCertificateManageActivity;

/** The app's activities the switch-account screens open. */
public interface ActivityCallBack {
    Class<? extends AbstractAllConnectionActivity> getAllConnectionActivityClass();

    Class<? extends AbstractCertificateManageActivity> getCertificateManageActivityClass();

    Class<? extends BaseLoginActivity> getLoginActivityClass();

    Class<? extends AbstractSwitchLoginPortalActivity> getLoginPortalActivityClass();
}
