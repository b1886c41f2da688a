/*
 * Fetches home mode info together with the bound mobile list and copies each field into
 * HomeModeManager. It saves a changed geofence location and then reconciles this device's binding
 * with the server. After a successful fetch the steps run in a fixed order: manager state, then
 * location, then the binding update, then the rebind and unbind checks, which read the manager and
 * preferences written just before.
 */
package com.zalvono.dscam.tasks.homemode;

import com.zalvono.dscam.homemode.HomeModeManager;
import com.zalvono.dscam.homemode.HomeModePrefUtils;
import com.zalvono.dscam.misc.App;
import com.zalvono.dscam.misc.PrivilegeHelper;
import com.zalvono.dscam.net.WebApiException;
import com.zalvono.dscam.net.svswebapi.ApiSrvHomeMode;
import com.zalvono.dscam.sns.SNSManager;
import com.zalvono.dscam.tasks.NetworkTask;
import com.zalvono.dscam.utils.HomeModeUtils;
import com.zalvono.dscam.vos.svswebapi.homemode.HomeModeVo;
import com.zalvono.dscam.vos.svswebapi.homemode.SrvHomeModeVo;
import com.zalvono.svslib.core.util.SVSNetworkUtilsKt;
import com.zalvono.svslib.core.util.SVSPrefUtils;
import com.zalvono.svslib.core.util.SVSUtils;

import kotlin.Unit;

/**
 * 獲取居家模式的資訊，並更新這台裝置的綁定狀態。
 */
public class SrvHomeModeGetInfoTask extends NetworkTask<Void, Void, SrvHomeModeVo> {

    @Override
    protected SrvHomeModeVo doNetworkAction() throws Exception {
        return fetchApiHomeModeInfo();
    }

    @Override
    protected void onPostSuccess(SrvHomeModeVo vo) {
        super.onPostSuccess(vo);
        // Parsing runs only for a successful reply that has data. An error reply has already been
        // thrown as a WebApiException by fetchApiHomeModeInfo.
        if (vo != null && vo.getData() != null && vo.isSuccess()) {
            parseApiHomeModeInfo(vo);
        }
    }

    private SrvHomeModeVo fetchApiHomeModeInfo() throws Exception {
        ApiSrvHomeMode<SrvHomeModeVo> api = new ApiSrvHomeMode<>(SrvHomeModeVo.class);
        api.setApiMethod("GetInfo")
                .setApiVersion(1)
                .putParam(SVSNetworkUtilsKt.SVSApiParam("need_mobiles", true));
        SrvHomeModeVo vo = api.call();
        if (vo != null && vo.getError() != null) {
            throw WebApiException.get(ApiSrvHomeMode.class, api.getErrorInfo(vo.getError().getCode()));
        }
        return vo;
    }

    private void parseApiHomeModeInfo(SrvHomeModeVo homeModeQueryVo) {
        if (homeModeQueryVo == null || homeModeQueryVo.getData() == null) {
            return;
        }

        HomeModeVo data = homeModeQueryVo.getData();
        HomeModeManager.getInstance().setHomeModeIn(data.on);
        HomeModeManager.getInstance().setRecScheduleEnabled(data.rec_schedule_on);
        HomeModeManager.getInstance().setActionRuleEnabled(data.actrule_on);
        HomeModeManager.getInstance().setNotifyEnabled(data.notify_on);
        HomeModeManager.getInstance().setStreamProfileEnabled(data.streaming_on);
        HomeModeManager.getInstance().setStreamProfile(data.stream_profile);
        HomeModeManager.getInstance().setCameraList(data.cameras);
        HomeModeManager.getInstance().setMobileDevices(data.geo_mobiles);
        HomeModeManager.getInstance().setDualRecOff(data.dual_rec_off);

        // new location comes
        if (isLocationChanged(data)) {
            HomeModePrefUtils.setLatitude(data.geo_lat);
            HomeModePrefUtils.setLongitude(data.geo_lng);
            HomeModePrefUtils.setRadius(data.geo_radius);
            HomeModeManager.getInstance().notifyLocationChanged();
        }

        // The binding update comes before the rebind and unbind checks, which read the stored
        // binding flag and the device list after it.
        HomeModeUtils.updateThisDeviceBinding(homeModeQueryVo);
        rebindIfNeeded();
        unbindIfNeeded();
    }

    /**
     * Any exact inequality in latitude, longitude or radius counts as a change. So a radius change
     * alone still saves all three values and notifies listeners.
     */
    private boolean isLocationChanged(HomeModeVo data) {
        return data.geo_lat != HomeModePrefUtils.getLatitude()
                || data.geo_lng != HomeModePrefUtils.getLongitude()
                || data.geo_radius != HomeModePrefUtils.getRadius();
    }

    // 確保目前登入帳號對於新的裝置有較完整的綁定 (使用者名稱和版本是否是最新版)
    private void rebindIfNeeded() {
        if (!HomeModeUtils.isGeofenceServiceEnabled()) {
            return;
        }

        String account = SVSPrefUtils.INSTANCE.getLastLoginAccount();
        String bindingDeviceId = SNSManager.deviceID(App.getContext());
        HomeModeVo.BindingDeviceVo[] mobiles = HomeModeManager.getInstance().getMobileDevices();
        // Only the entry whose device_id matches this device is checked, and the loop breaks after
        // it, so later duplicates are ignored. An update is sent if the app version differs. It is
        // also sent if the user name differs from the last login account both as is and after
        // stripping a domain or LDAP part, compared in lower case. Because && binds tighter than
        // ||, a user_name of CORP\alice with account Alice and the same version sends nothing.
        for (HomeModeVo.BindingDeviceVo device : mobiles) {
            // if this device exists in DSM binding list
            if (device.device_id.equals(bindingDeviceId)) {
                // if app version or account changed
                if (!device.ds_cam_version.equals(SVSUtils.INSTANCE.getAppVersionString())
                        || !device.user_name.toLowerCase().equals(account.toLowerCase())
                        && !getDomainOrLdapAccount(device.user_name).equals(account.toLowerCase())) {
                    // update the binding on the server
                    HomeModeUtils.updateBindingStatusToServer();
                }
                break;
            }
        }
    }

    private String getDomainOrLdapAccount(String account) {
        if (account.contains("\\")) {       // For domain user
            String[] splits = account.split("\\\\");
            account = splits[splits.length - 1];
        } else if (account.contains("@")) { // For ldap user
            account = account.split("@")[0];
        }
        return account.toLowerCase();
    }

    // 如果有綁定此裝置但權限不夠
    private void unbindIfNeeded() {
        if (HomeModePrefUtils.isBinding()) {
            // The privilege check waits until PrivilegeHelper has finished initializing. The
            // callback returns Unit.INSTANCE because it is a Kotlin function type.
            PrivilegeHelper.INSTANCE.ensurePrivilegeInit(() -> {
                if (!HomeModeUtils.hasBindingPrivilege()) {
                    HomeModeManager.getInstance().unbindHomeMode(null, null);
                }
                return Unit.INSTANCE;
            });
        }
    }

}
