/*
 * Reacts to relay connection events. When a server's address changes, it copies the cookies stored
 * for the old address onto the new host. When a connection or hole punch fails, it clears the
 * relay record for that server. The last new address passed to onConnectivityChanged is kept in a
 * field, and getRelayRecordKey turns it into a relay record key, so that key stays null until a
 * change has been reported.
 */
package com.zalvono.dscam.services;

import android.text.TextUtils;

import com.zalvono.dscam.homemode.GeoLocationManager;
import com.zalvono.dscam.utils.HomeModeUtils;
import com.zalvono.svslib.core.util.LogUtility;
import com.zalvono.svslib.core.util.SVSNetworkUtils;
import com.zalvono.sylibx.syhttp3.cookieStore.PersistentCookieStore;
import com.zalvono.sylibx.syhttp3.relay.PunchInfoManager;
import com.zalvono.sylibx.syhttp3.relay.RelayRecord;
import com.zalvono.sylibx.syhttp3.relay.RelayRecordKey;
import com.zalvono.sylibx.syhttp3.relay.RelayService;
import com.zalvono.sylibx.syhttp3.relay.utils.RelayUtil;

import java.io.IOException;
import java.net.CookieManager;
import java.net.HttpCookie;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.List;

public class ConnectivityService extends RelayService {

    private static final String TAG = ConnectivityService.class.getSimpleName();

    /**
     * Real URL of the most recent new record, read by getRelayRecordKey and null until the first
     * connectivity change.
     */
    private URL currentUrl = null;

    @Override
    public void onConnectivityChanged(RelayRecordKey key, RelayRecord oldRecord, RelayRecord newRecord) {
        // Each argument and the application context are checked before any cookie is touched, and
        // a missing one throws IllegalArgumentException.
        if (TextUtils.isEmpty(key.getServerID())) {
            throw new IllegalArgumentException("serverId is empty");
        }
        if (oldRecord == null) {
            throw new IllegalArgumentException("oldRecord == null");
        }
        if (newRecord == null) {
            throw new IllegalArgumentException("newRecord == null");
        }
        if (this.getApplicationContext() == null) {
            throw new IllegalArgumentException("context = null");
        }

        URL oldURL = oldRecord.getRealUrl();
        if (oldURL == null) {
            throw new IllegalArgumentException("oldURL == null");
        }

        URL newURL = newRecord.getRealUrl();
        currentUrl = newURL;
        if (newURL == null) {
            throw new IllegalArgumentException("newURL == null");
        }

        LogUtility.d(TAG, "Old address: " + oldURL);
        LogUtility.d(TAG, "New address: " + newURL);

        try {
            // The cookie store is read and filled by URI. A URL that cannot convert ends in the
            // catch below and is only logged, leaving the cookies unchanged.
            URI oldUri = oldURL.toURI();
            URI newUri = newURL.toURI();

            // These casts expect the shared HTTP client to use a CookieManager backed by
            // PersistentCookieStore. Any other type throws ClassCastException, which is not caught
            // here.
            CookieManager cookieManager = (CookieManager) SVSNetworkUtils.INSTANCE.getSyHttpClient().getCookieHandler();
            PersistentCookieStore cookieStore = (PersistentCookieStore)cookieManager.getCookieStore();

            List<HttpCookie> cookieList = cookieStore.get(oldUri);
            for (HttpCookie httpCookie: cookieList) {
                // Each cookie is rebuilt so its domain can point at the new host, while name,
                // value, path, version, max age, discard and secure carry over. For example, a
                // cookie stored for host A with path / is added under the new URI with domain B
                // and the same path.
                HttpCookie newCookie = new HttpCookie(httpCookie.getName(), httpCookie.getValue());
                newCookie.setDomain(newUri.getHost());
                newCookie.setPath(httpCookie.getPath());
                newCookie.setVersion(httpCookie.getVersion());
                newCookie.setMaxAge(httpCookie.getMaxAge());
                newCookie.setDiscard(httpCookie.getDiscard());
                newCookie.setSecure(httpCookie.getSecure());
                cookieStore.add(newUri, newCookie);
            }
            LogUtility.d(TAG, "Connectivity changed success");
            // Wi-Fi status is refreshed only after cookies have moved, and only when this device
            // is bound for home mode.
            if (HomeModeUtils.isThisDeviceBinding()) {
                GeoLocationManager.getInstance().updateWiFiStatus();
            }
        } catch (URISyntaxException e) {
            LogUtility.e(TAG, "Connectivity changed Exception", e);
            e.printStackTrace();
        }
    }

    @Override
    public void onConnectFail(IOException e, RelayRecordKey key, RelayRecord relayRecord) {
        LogUtility.e(TAG, "Connect failed");
        RelayUtil.clearRelayRecord(key);
        RelayUtil.clearRelayRecord(key);
    }

    @Override
    public void onPunchTimeout(String serverID, String serviceID, int port) {
        LogUtility.e(TAG, "Punch timeout");
        // Stops the punch for this server, service and port, then clears the record keyed by
        // server and service alone, since the port is not part of the key.
        PunchInfoManager manager = PunchInfoManager.Companion.getInstance();
        manager.stop(serverID, serviceID, port);
        RelayUtil.clearRelayRecord(RelayRecordKey.getInstance(serverID, serviceID));
    }

    @Override
    public RelayRecordKey getRelayRecordKey() {
        // Returns null until onConnectivityChanged has recorded an address; after that,
        // SVSNetworkUtils derives the key from that URL.
        if (currentUrl == null) {
            return null;
        }
        return SVSNetworkUtils.INSTANCE.getRelayRecordKey(currentUrl);
    }
}
