package com.zalvono.dscam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.PreferenceFragmentCompat;
import androidx.test.platform.app.InstrumentationRegistry;
import androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry;
import androidx.test.runner.lifecycle.Stage;
import androidx.preference.PreferenceGroup;
import androidx.preference.TwoStatePreference;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.api.internal.ApiKey;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.location.SettingsClient;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import com.zalvono.dscam.activities.GeofenceLocationActivity;
import com.zalvono.dscam.activities.MainActivity;
import com.zalvono.dscam.homemode.HomeModeAutoSwitchActivity;
import com.zalvono.dscam.homemode.HomeModeDeviceStatusActivity;
import com.zalvono.dscam.homemode.HomeModeWiFiActivity;
import com.zalvono.sylib.pushutil.global.internal.FcmService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.koin.core.context.DefaultContextExtKt;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWifiInfo;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import stub.nas.NasStandIn;

/** Home mode page: shows the NAS's home mode state (away); choosing "home" switches it on at the NAS. */
@RunWith(RobolectricTestRunner.class)
public class HomeModeSwitchTest {
    private NasStandIn nas;

    @Before
    public void startNas() {
        ShadowLog.stream = System.out;
        LoginTest.online();
        nas = LicenseListTest.startNasOnSamePort();
    }

    @After
    public void stopNas() {
        nas.stop();
        DefaultContextExtKt.stopKoin();
    }

    @Test
    public void homeChoiceSwitchesHomeModeOnAtNas() throws Exception {
        MainActivity activity = LicenseListTest.openPage(nas, MainActivity.FragmentInfo.HOMEMODE);
        View page = activity.getCurrentFragment().getView();
        System.out.println("Home mode page: " + LicenseListTest.texts(page));
        View home = choice(page, activity.getString(R.string.home_mode_home));
        View away = choice(page, activity.getString(R.string.home_mode_away));
        assertFalse(((CheckBox) home.findViewById(R.id.checkbox)).isChecked());
        assertTrue(((CheckBox) away.findViewById(R.id.checkbox)).isChecked());

        home.performClick();
        LicenseListTest.idle(2);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        for (int i = 0; i < 100 && !nas.data().getAsJsonObject("homeMode").get("on").getAsBoolean(); i++) {
            LicenseListTest.idle(1);
        }
        assertTrue(nas.data().getAsJsonObject("homeMode").get("on").getAsBoolean());
    }

    /**
     * The home mode page's auto switch opens its settings: turning it on binds this phone at the NAS
     * (Mobile Bind); with the Wi-Fi trigger on, pairing the Wi-Fi the phone is on as home Wi-Fi sends
     * EnterHome, and home mode goes on; turning auto switch off unbinds the phone.
     */
    @Test
    public void autoSwitchBindsEntersHomeOnHomeWifiAndUnbinds() throws Exception {
        TwoStatePreference autoSwitch = autoSwitchOnWifi().findPreference("auto_switch");
        JsonObject homeMode = nas.data().getAsJsonObject("homeMode");
        JsonArray bound = homeMode.getAsJsonArray("geo_mobiles");
        assertEquals("phone-token-1", bound.get(0).getAsJsonObject().get("device_id").getAsString());
        assertTrue(autoSwitch.isChecked());

        pairHomeWifi();
        // EnterHome goes after the trigger's 5 s delay.
        ShadowLooper.idleMainLooper(6, TimeUnit.SECONDS);
        for (int i = 0; i < 100 && !homeMode.get("on").getAsBoolean(); i++) LicenseListTest.idle(1);
        assertTrue(bound.get(0).getAsJsonObject().get("at_home").getAsBoolean());
        assertTrue(homeMode.get("on").getAsBoolean());

        assertEquals(1, bound.size());
        autoSwitch.performClick();
        for (int i = 0; i < 100 && bound.size() == 1; i++) LicenseListTest.idle(1);
        assertEquals(0, bound.size());
    }

    /**
     * The phone joins its home Wi-Fi before the Wi-Fi reaches the internet: EnterHome fails, and an
     * alarm a minute later (HomeModeRetryReceiver) sends it again, which turns home mode on.
     */
    @Test
    public void failedEnterHomeIsRetriedByAlarm() throws Exception {
        System.setProperty("ping.host", "127.0.0.1");
        autoSwitchOnWifi();
        ConnectivityManager cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        NetworkCapabilities caps = cm.getNetworkCapabilities(cm.getActiveNetwork());
        shadowOf(caps).removeCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), caps);
        pairHomeWifi();
        ShadowLooper.idleMainLooper(6, TimeUnit.SECONDS);
        LicenseListTest.idle(10);
        JsonObject homeMode = nas.data().getAsJsonObject("homeMode");
        assertFalse(homeMode.get("on").getAsBoolean());
        ShadowAlarmManager alarms = shadowOf(RuntimeEnvironment.getApplication().getSystemService(AlarmManager.class));
        ShadowAlarmManager.ScheduledAlarm retry = alarms.peekNextScheduledAlarm();
        assertTrue(retry.getTriggerAtMs() - System.currentTimeMillis() > 50_000);

        shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), caps);
        alarms.fireAlarm(retry);
        LicenseListTest.idle(2);
        ShadowLooper.idleMainLooper(6, TimeUnit.SECONDS);
        for (int i = 0; i < 100 && !homeMode.get("on").getAsBoolean(); i++) LicenseListTest.idle(1);
        assertTrue(homeMode.get("on").getAsBoolean());
    }

    private HomeModeAutoSwitchActivity settings;

    /**
     * On the home Wi-Fi, from the home mode page: auto switch on with its Wi-Fi trigger, which
     * binds this phone at the NAS (Mobile Bind); returns the auto switch page.
     */
    private PreferenceFragmentCompat autoSwitchOnWifi() throws Exception {
        // The phone's id is its first push token, which Firebase hands to the app's push service.
        Robolectric.buildService(FcmService.class).create().get().onNewToken("phone-token-1");
        onHomeWifi();
        MainActivity activity = LicenseListTest.openPage(nas, MainActivity.FragmentInfo.HOMEMODE);
        PreferenceFragmentCompat page = (PreferenceFragmentCompat) activity.getCurrentFragment().getChildFragmentManager().getFragments().get(0);
        page.findPreference("auto_switch").performClick();
        settings = Robolectric.buildActivity(HomeModeAutoSwitchActivity.class,
                shadowOf(activity).getNextStartedActivityForResult().intent).setup().get();
        LicenseListTest.idle(4);
        PreferenceFragmentCompat autoPage = (PreferenceFragmentCompat) settings.getChildFragment();
        JsonArray bound = nas.data().getAsJsonObject("homeMode").getAsJsonArray("geo_mobiles");
        // Auto switch needs a trigger, or the app unbinds the phone again: the Wi-Fi one.
        autoPage.findPreference("use_wifi").performClick();
        autoPage.findPreference("auto_switch").performClick();
        for (int i = 0; i < 100 && bound.size() == 0; i++) LicenseListTest.idle(1);
        LicenseListTest.idle(4);
        return autoPage;
    }

    /** From the auto switch page, the home Wi-Fi page: the Wi-Fi the phone is on, "Home", is paired as home Wi-Fi. */
    private void pairHomeWifi() throws Exception {
        ((PreferenceFragmentCompat) settings.getChildFragment()).findPreference("home_wifi").performClick();
        HomeModeWiFiActivity wifi = Robolectric.buildActivity(HomeModeWiFiActivity.class,
                shadowOf(settings).getNextStartedActivityForResult().intent).setup().get();
        LicenseListTest.idle(4);
        PreferenceGroup sections = ((PreferenceFragmentCompat) wifi.getChildFragment()).getPreferenceScreen();
        for (int i = 0; i < sections.getPreferenceCount(); i++) {
            if (!(sections.getPreference(i) instanceof PreferenceGroup)) continue;
            PreferenceGroup section = (PreferenceGroup) sections.getPreference(i);
            for (int j = 0; j < section.getPreferenceCount(); j++) {
                if ("Home".contentEquals(section.getPreference(j).getTitle())) section.getPreference(j).performClick();
            }
        }
    }

    /**
     * The home mode page's "Device status" row opens the bound devices: the phones bound
     * at the NAS listed inside and outside the home area; unbinding another phone removes it at the NAS.
     */
    @Test
    public void boundDevicesListedInsideOutsideAndAnotherUnbound() throws Exception {
        JsonArray bound = nas.data().getAsJsonObject("homeMode").getAsJsonArray("geo_mobiles");
        bound.add(com.google.gson.JsonParser.parseString("{\"device_id\": \"p2\", \"user_name\": \"guest\", \"name\": \"Anna phone\", \"at_home\": true}"));
        bound.add(com.google.gson.JsonParser.parseString("{\"device_id\": \"p3\", \"user_name\": \"guest\", \"name\": \"Ben phone\", \"at_home\": false}"));
        MainActivity main = LicenseListTest.openPage(nas, MainActivity.FragmentInfo.HOMEMODE);
        ((PreferenceFragmentCompat) main.getCurrentFragment().getChildFragmentManager().getFragments().get(0))
                .findPreference("device_status").performClick();
        Intent opened = shadowOf(main).getNextStartedActivity();
        assertEquals(HomeModeDeviceStatusActivity.class.getName(), opened.getComponent().getClassName());
        // The status page covers the main screen, which pauses and stops its home mode polling.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(main);
        HomeModeDeviceStatusActivity status = Robolectric.buildActivity(HomeModeDeviceStatusActivity.class, opened).setup().get();
        PreferenceFragmentCompat page = (PreferenceFragmentCompat) status.getChildFragment();
        PreferenceGroup inside = page.findPreference("geofence_inside");
        PreferenceGroup outside = page.findPreference("geofence_outside");
        for (int i = 0; i < 100 && outside.getPreferenceCount() == 0; i++) LicenseListTest.idle(1);
        assertEquals("Anna phone", inside.getPreference(0).getTitle().toString());
        assertEquals(1, inside.getPreferenceCount());
        assertEquals("Ben phone", outside.getPreference(0).getTitle().toString());
        assertEquals(1, outside.getPreferenceCount());

        outside.getPreference(0).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        for (int i = 0; i < 100 && bound.size() == 2; i++) LicenseListTest.idle(1);
        assertEquals(1, bound.size());
        assertEquals("p2", bound.get(0).getAsJsonObject().get("device_id").getAsString());
    }

    /**
     * On the bound devices page this phone's row stays on top, and the phones the NAS no longer
     * lists leave at its next poll, neighbours too.
     */
    @Test
    public void boundDevicesKeepThisPhoneOnTopAndDropRemovedOnes() throws Exception {
        autoSwitchOnWifi();
        JsonArray bound = nas.data().getAsJsonObject("homeMode").getAsJsonArray("geo_mobiles");
        for (String[] phone : new String[][]{{"p2", "Anna phone"}, {"p3", "Ben phone"}}) {
            bound.add(com.google.gson.JsonParser.parseString("{\"device_id\": \"" + phone[0]
                    + "\", \"user_name\": \"guest\", \"name\": \"" + phone[1] + "\", \"at_home\": false}"));
        }
        // The status page covers the main screen, which pauses and stops its home mode polling.
        for (Activity shown : ActivityLifecycleMonitorRegistry.getInstance().getActivitiesInStage(Stage.RESUMED)) {
            if (shown instanceof MainActivity) InstrumentationRegistry.getInstrumentation().callActivityOnPause(shown);
        }
        HomeModeDeviceStatusActivity status = Robolectric.buildActivity(HomeModeDeviceStatusActivity.class).setup().get();
        PreferenceGroup outside = ((PreferenceFragmentCompat) status.getChildFragment()).findPreference("geofence_outside");
        for (int i = 0; i < 100 && outside.getPreferenceCount() < 3; i++) LicenseListTest.idle(1);
        String thisDevice = "(" + status.getString(R.string.this_device) + ")";
        assertEquals(thisDevice, String.valueOf(outside.getPreference(0).getSummary()));

        bound.asList().removeIf(phone -> !"phone-token-1".equals(phone.getAsJsonObject().get("device_id").getAsString()));
        // Up to the first list the page gets after that.
        for (int i = 0; i < 100 && outside.getPreferenceCount() == 3; i++) {
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            LicenseListTest.idle(1);
        }
        assertEquals(1, outside.getPreferenceCount());
        assertEquals(thisDevice, String.valueOf(outside.getPreference(0).getSummary()));
    }

    /** The NAS answers the home mode query with an error: the home mode page says its settings failed to load. */
    @Test
    public void failedHomeModeQueryShowsAlert() throws Exception {
        nas.on("SYNO.SurveillanceStation.HomeMode", "GetInfo", call -> {
            throw new NasStandIn.ApiError(400);
        });
        MainActivity activity = LicenseListTest.openPage(nas, MainActivity.FragmentInfo.HOMEMODE);
        Dialog alert = ShadowDialog.getLatestDialog();
        assertTrue(alert instanceof AlertDialog && alert.isShowing());
        assertEquals(activity.getString(R.string.failed_to_load_settings),
                ((TextView) alert.findViewById(android.R.id.message)).getText().toString());
    }

    /** From auto switch, the home location page: the admin picks a 300 m radius and saves it at the NAS (SaveGeofence). */
    @Test
    public void homeLocationRadiusIsSavedAtNas() throws Exception {
        MainActivity activity = LicenseListTest.openPage(nas, MainActivity.FragmentInfo.HOMEMODE);
        PreferenceFragmentCompat page = (PreferenceFragmentCompat) activity.getCurrentFragment().getChildFragmentManager().getFragments().get(0);
        page.findPreference("auto_switch").performClick();
        HomeModeAutoSwitchActivity settings = Robolectric.buildActivity(HomeModeAutoSwitchActivity.class,
                shadowOf(activity).getNextStartedActivityForResult().intent).setup().get();
        ((PreferenceFragmentCompat) settings.getChildFragment()).findPreference("home_location").performClick();
        GeofenceLocationActivity location = Robolectric.buildActivity(GeofenceLocationActivity.class,
                shadowOf(settings).getNextStartedActivityForResult().intent).setup().get();
        location.findViewById(R.id.detection_radius_layout).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        System.out.println("Radius choices: " + LicenseListTest.texts(dialog.getWindow().getDecorView()));
        ListView radii = dialog.findViewById(R.id.radius_list);
        radii.performItemClick(radii.getChildAt(2), 2, 2);
        shadowOf(location).getOptionsMenu().findItem(R.id.menu_text_btn).getActionView().performClick();
        JsonObject homeMode = nas.data().getAsJsonObject("homeMode");
        for (int i = 0; i < 100 && homeMode.get("geo_radius").getAsInt() != 300; i++) LicenseListTest.idle(1);
        assertEquals(300, homeMode.get("geo_radius").getAsInt());
    }

    /** Location is off on the phone: Play services' settings check asks to turn it on through its prompt. */
    @Implements(LocationServices.class)
    public static class LocationOff {
        static int checks;

        @Implementation
        protected static SettingsClient getSettingsClient(Activity activity) {
            return new SettingsClient() {
                @Override
                public Task<LocationSettingsResponse> checkLocationSettings(LocationSettingsRequest request) {
                    checks++;
                    PendingIntent prompt = PendingIntent.getActivity(activity, 0, new Intent("location.prompt"), PendingIntent.FLAG_IMMUTABLE);
                    return Tasks.forException(new ResolvableApiException(new Status(CommonStatusCodes.RESOLUTION_REQUIRED, null, prompt)));
                }

                @Override
                public Task<Boolean> isGoogleLocationAccuracyEnabled() {
                    return Tasks.forResult(true);
                }

                @Override
                public ApiKey<Api.ApiOptions.NoOptions> getApiKey() {
                    return null;
                }
            };
        }
    }

    /** Location is off: the home location page's position button opens the prompt to turn it on; the page stays under it and, location on, checks again. */
    @Test
    @Config(shadows = LocationOff.class)
    public void homeLocationStaysUnderLocationPrompt() throws Exception {
        LicenseListTest.openPage(nas, MainActivity.FragmentInfo.HOMEMODE);
        ActivityController<GeofenceLocationActivity> location = Robolectric.buildActivity(GeofenceLocationActivity.class).setup();
        LocationOff.checks = 0;
        location.get().findViewById(R.id.get_current_pos_btn).performClick();
        ShadowLooper.idleMainLooper();
        assertNotNull(shadowOf(location.get()).getLastIntentSenderRequest());
        location.pause();
        assertFalse(location.get().isFinishing());
        shadowOf(location.get()).callOnActivityResult(1, Activity.RESULT_OK, null);
        location.resume();
        ShadowLooper.idleMainLooper();
        assertEquals(2, LocationOff.checks);
    }

    /** The phone is on the Wi-Fi "Home" and lets the app use its location, as auto switch asks. */
    private static void onHomeWifi() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_BACKGROUND_LOCATION);
        ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
        NetworkCapabilities caps = cm.getNetworkCapabilities(cm.getActiveNetwork());
        shadowOf(caps).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), caps);
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID("Home");
        shadowOf(app.getSystemService(WifiManager.class)).setConnectionInfo(info);
        shadowOf(app.getSystemService(WifiManager.class)).setScanResults(new ArrayList<>());
    }

    /** The choice view (clickable row) holding the given text. */
    private static View choice(View page, String text) {
        for (View v : page.getRootView().getTouchables()) {
            TextView label = v.findViewById(R.id.text_choice);
            // The choice's own root, not the preference row that holds both choices.
            if (label != null && label.getParent().getParent() == v && text.contentEquals(label.getText())) return v;
        }
        throw new AssertionError("No choice " + text + " in " + LicenseListTest.texts(page));
    }
}
