/*
 * Builds a debug settings screen from the pref_debug resource and wires its entries: read-only
 * summaries for login, version, ABI and push details, toggles forwarded to DebugUtility,
 * SynoPlayer and QuickConnectUtil, and actions to view or delete the debug log file. Turning on
 * file logging asks for the external storage write permission; a denied request, or the permission
 * being absent on resume, unchecks the option again. init runs after super.onCreate, which loads
 * the preferences, so the lookups in init run against the loaded hierarchy.
 */
package com.zalvono.dscam.debug;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.preference.CheckBoxPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;

import com.zalvono.dscam.R;
import com.zalvono.dscam.misc.App;
import com.zalvono.dscam.sns.Definition;
import com.zalvono.dscam.sns.SNSUtils;
import com.zalvono.dscam.utils.PackageVersionUtils;
import com.zalvono.dscam.utils.PrefUtils;
import com.zalvono.dscam.utils.SynoUtils;
import com.zalvono.svs.synoplayer.SynoPlayer;
import com.zalvono.sylibx.syhttp3.util.QuickConnectUtil;

import java.io.File;

public class DebugSettingsFragment extends PreferenceFragmentCompat {

    /**
     * Tags the storage permission request so onRequestPermissionsResult can match the reply.
     */
    private static final int PERMISSION_REQUEST_CODE = 0;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();
    }

    @Override
    public void onResume() {
        super.onResume();

        // A checked log option without write permission is switched off on each resume, so the
        // checkbox never claims logging that cannot write.
        CheckBoxPreference pref = (CheckBoxPreference) findPreference("debug_log_to_file");
        boolean storagePermissionGranted = SynoUtils.hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (pref.isChecked() && !storagePermissionGranted) {
            pref.setChecked(false);
        }
    }

    @Override
    public void onCreatePreferences(Bundle bundle, String s) {
        addPreferencesFromResource(R.xml.pref_debug);
    }

    private void init() {
        Preference devModeDisablePref = findPreference("developer_mode");
        // Returning false rejects the change, so the stored value stays as it is; DebugUtility
        // turns developer mode off and its callback closes the hosting activity.
        devModeDisablePref.setOnPreferenceChangeListener((preference, newValue) -> {
            DebugUtility.setDeveloperMode(false, getActivity(), () -> {
                getActivity().finish();
            });
            return false;
        });

        Preference loginPref = findPreference("debug_login_info");
        loginPref.setSummary(DebugUtility.loginInfo());
        Preference svsPref = findPreference("debug_svs_version");
        svsPref.setSummary(DebugUtility.svsVersion());
        Preference androidVersionPref = findPreference("debug_android_version");
        androidVersionPref.setSummary(DebugUtility.androidVersion());
        Preference abiListPref = findPreference("debug_abi_list");
        abiListPref.setSummary(DebugUtility.abiList());

        Preference tokenPref = findPreference("push_token");
        tokenPref.setSummary(PrefUtils.getPushToken());
        Preference pushTargetIDPref = findPreference("push_target_id");
        // The target ID is an int preference, read with default 0 and turned into text by
        // concatenating it with an empty string.
        pushTargetIDPref.setSummary("" + SNSUtils.getPreferences(App.getContext()).getInt(Definition.TARGET_ID, 0));
        // Tapping the token entry copies its summary text to the clipboard; the toast shows even
        // when no clipboard service is returned.
        tokenPref.setOnPreferenceClickListener(preference -> {
            ClipboardManager clipboard = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
            if (clipboard != null) {
                ClipData clip = ClipData.newPlainText("push_token", preference.getSummary());
                clipboard.setPrimaryClip(clip);
            }

            Toast.makeText(getActivity(), "Token copied.", Toast.LENGTH_SHORT).show();
            return true;
        });

        Preference logPref = findPreference("debug_log_to_file");
        logPref.setOnPreferenceChangeListener((preference, newValue) -> {
            boolean storagePermissionGranted = (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED);
            // Permission is requested only when the box is being checked, and only on API 23 and
            // up where runtime permissions exist; returning true lets the box become checked now,
            // and a denial later unchecks it.
            if (!storagePermissionGranted && newValue.toString().equals("true") && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, PERMISSION_REQUEST_CODE);
            }
            return true;
        });

        Preference forceDisableWebsocketPref = findPreference(NewDebugUtility.FORCE_DISABLE_WEBSOCKET);
        forceDisableWebsocketPref.setOnPreferenceChangeListener((preference, newValue) -> {
            // The new value arrives as a Boolean for this checkbox; the streaming type summary is
            // then recomputed.
            DebugUtility.setForceDisableWebSocket((boolean)newValue);
            updateCurrentStreamingType();
            return true;
        });

        updateCurrentStreamingType();

        Preference decoderWorkaroundTypePref = findPreference("decoder_workaround_type");
        decoderWorkaroundTypePref.setOnPreferenceChangeListener((preference, newValue) -> {
            updateDecoderWorkaroundType(newValue.toString());

            // The stored value is an index string; it picks the summary label and, parsed as an
            // int, selects the SynoPlayer workaround type.
            SynoPlayer.Companion.setWorkaroundType(SynoPlayer.WorkaroundType.Companion.get(Integer.parseInt(newValue.toString())));
            return true;
        });
        // Shows the summary for the current setting on first display.
        updateDecoderWorkaroundType(DebugUtility.getWorkaroundType());

        Preference viewLogPref = findPreference("debug_view_log");
        viewLogPref.setOnPreferenceClickListener(preference -> {
            // Opens the log in an external viewer; any RuntimeException from startActivity, such
            // as ActivityNotFoundException when no app handles the type, ends in a toast instead
            // of a crash.
            try {
                startActivity(
                        new Intent(Intent.ACTION_VIEW)
                                .setDataAndType(Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "DScamDebugLog.txt")),"text/html"));
            } catch (RuntimeException e) {
                Toast.makeText(getActivity(), "Unable to open log file.", Toast.LENGTH_SHORT).show();
            }
            return true;
        });

        Preference logPathPref = findPreference("log_path");
        logPathPref.setSummary(
                Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "DScamDebugLog.txt")).toString());

        Preference deleteLogFilePref = findPreference("debug_delete_log_file");
        deleteLogFilePref.setOnPreferenceClickListener(preference -> {
            // The confirmation dialog is shown after the delete call returns, without checking any
            // result.
            DebugUtility.deleteLogFile();

            AlertDialog.Builder alert = new AlertDialog.Builder(getActivity())
                    .setTitle("System Log")
                    .setMessage("Log file is deleted!")
                    .setPositiveButton(android.R.string.ok, null);
            alert.show();
            return true;
        });

        Preference quickconnectLogPref = findPreference("debug_quickconnect_log");
        quickconnectLogPref.setOnPreferenceChangeListener((preference, newValue) -> {
            QuickConnectUtil.setEnableLog((boolean)newValue);
            return true;
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        switch (requestCode) {
            case PERMISSION_REQUEST_CODE: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length == 0
                        || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    // Disable the functionality that depends on this permission.
                    CheckBoxPreference pref = (CheckBoxPreference) findPreference("debug_log_to_file");
                    // Reverts the checkbox that the change listener already allowed to turn on.
                    pref.setChecked(false);
                }
            }
        }
    }

    private void updateCurrentStreamingType() {
        boolean isAllowWebSocketStreaming = PackageVersionUtils.isAllowWebSocketStreaming();
        Preference focusProtocolPref = findPreference("current_streaming_type");
        // Shows which protocol streaming would use according to PackageVersionUtils.
        focusProtocolPref.setSummary(isAllowWebSocketStreaming?"WebSocket":"Webapi");
    }

    private void updateDecoderWorkaroundType(String value) {
        String fullTypeString[] = getResources().getStringArray(R.array.decoder_workaround_options);
        // value is a position in decoder_workaround_options; e.g. "1" picks the second label, and
        // a non-numeric or out-of-range value throws.
        String index = fullTypeString[Integer.parseInt(value)];
        Preference decoderWorkaroundTypePref = findPreference("decoder_workaround_type");
        decoderWorkaroundTypePref.setSummary(index);
    }
}
