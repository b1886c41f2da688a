package com.zalvono.dscam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.zalvono.dscam.activities.MainActivity;
import com.zalvono.dscam.activities.ShortcutEditActivity;
import com.zalvono.dscam.models.FloatingPlayerManager;
import com.zalvono.dscam.pip.PIPAction;
import com.zalvono.dscam.pip.PIPManager;
import com.zalvono.dscam.preferences.CameraSharedPreference;
import com.zalvono.dscam.utils.PrefUtils;
import com.zalvono.dscam.views.MultiViewPlayerView;
import com.zalvono.dscam.views.NewFloatingPlayer;
import com.zalvono.svs.synoplayer.SynoPlayer;
import com.zalvono.svslib.core.define.CamDefine;
import com.zalvono.svslib.core.util.SVSPrefUtils;

import java.util.Arrays;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.koin.core.context.DefaultContextExtKt;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import stub.nas.NasStandIn;

/** Live floating player: tapping a camera of the multi-view opens it live in the floating player; its controls, menu and PiP window. */
@RunWith(RobolectricTestRunner.class)
public class LiveFloatingPlayerTest {
    private NasStandIn nas;
    /**
     * Set by each test once it opens the main screen; it stays null if a test fails before that,
     * which stopNas checks.
     */
    private ActivityController<MainActivity> main;

    @Before
    public void startNas() {
        ShadowLog.stream = System.out;
        LoginTest.online();
        nas = NasStandIn.start();
    }

    @After
    public void stopNas() {
        // The user leaves the app, so its players and polling stop before the next test's login.
        if (main != null) main.pause().stop().destroy();
        // FloatingPlayerManager.INSTANCE is one object for the whole JVM, so its player is closed
        // here rather than left to the next test.
        FloatingPlayerManager.INSTANCE.close();
        nas.stop();
        DefaultContextExtKt.stopKoin();
    }

    /**
     * Depth-first search of the view tree, checking a view before its children in index order, for
     * the first MultiViewPlayerView with a click listener, that is, a tile the user can tap;
     * returns null when none is found.
     */
    static MultiViewPlayerView firstTile(View view) {
        if (view instanceof MultiViewPlayerView && view.hasOnClickListeners()) return (MultiViewPlayerView) view;
        if (!(view instanceof ViewGroup)) return null;
        for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
            MultiViewPlayerView found = firstTile(((ViewGroup) view).getChildAt(i));
            if (found != null) return found;
        }
        return null;
    }

    @Test
    public void tapCameraOpensLivePlayer() throws Exception {
        main = Robolectric.buildActivity(MainActivity.class, LoginTest.login(nas, "admin", "admin123")).setup();
        MainActivity activity = main.get();
        MultiViewPlayerView tile = null;
        // The multi-view fills in only after the camera list comes back from the NAS, so up to ten
        // settle rounds are tried before the tile is declared missing.
        for (int round = 0; round < 10 && tile == null; round++) {
            ShellTest.settle();
            tile = firstTile(activity.getWindow().getDecorView());
        }
        assertNotNull("no camera tile", tile);
        tile.performClick();
        ShellTest.settle();
        NewFloatingPlayer player = FloatingPlayerManager.getFloatingPlayer();
        assertNotNull("floating player not open", player);
        String name = nas.cameras().get(0).getAsJsonObject().get("name").getAsString();
        assertEquals(name, player.getCamModel().getName());
        SynoPlayer synoPlayer = FloatingPlayerManager.INSTANCE.getSynoPlayer();
        String url = synoPlayer.getConfig().getUrl();
        System.out.println("Live URL: " + url + " status " + synoPlayer.getPlayerStatus());
        // The stream of that camera from the NAS the app logged in to.
        int id = nas.cameras().get(0).getAsJsonObject().get("id").getAsInt();
        assertTrue(url, url.contains("127.0.0.1:" + nas.port() + "/") && url.contains("&id=" + id + "&"));
        assertEquals(SynoPlayer.PlayerStatus.PLAY, synoPlayer.getPlayerStatus());
    }

    /** Lets the app run until the NAS's answer is in: at most ten rounds. */
    static void until(BooleanSupplier done) throws InterruptedException {
        // Stops as soon as done holds, but after ten rounds returns anyway, so callers assert the
        // condition again to fail with a clear message.
        for (int round = 0; round < 10 && !done.getAsBoolean(); round++) ShellTest.settle();
    }

    /** Whether a dialog with the message shows (once the app has had the NAS's answer). */
    static boolean dialogShows(String message) throws InterruptedException {
        // Matches any dialog that is still showing and whose message view text equals message;
        // contentEquals compares the CharSequence from getText directly.
        BooleanSupplier shows = () -> ShadowDialog.getShownDialogs().stream().anyMatch(dialog -> dialog.isShowing()
                && message.contentEquals(((TextView) dialog.findViewById(android.R.id.message)).getText()));
        until(shows);
        return shows.getAsBoolean();
    }

    @Test
    public void muteAndSnapshot() throws Exception {
        main = PtzTest.start(nas);
        MainActivity activity = main.get();
        NewFloatingPlayer player = PtzTest.open(activity, "Front Door");
        // Looked up before mute is tapped; the view is kept and clicked later for the snapshot.
        View snapshot = PtzTest.button(player, activity.getString(R.string.str_snapshot));
        player.findViewById(R.id.player_osd_mute).performClick();
        ImageView muteImage = player.findViewById(R.id.player_osd_mute_img);
        // The icon is checked by the resource Robolectric records it was created from, since the
        // drawables themselves cannot be compared.
        assertEquals(R.drawable.bt_osd_mute, Shadows.shadowOf(muteImage.getDrawable()).getCreatedFromResId());
        // The player wrapper is a Kotlin lazy property, so it is read through its backing delegate
        // field by reflection; its mFocus flag must be false after mute.
        Object output = ((kotlin.Lazy<?>) ShellTest.field(FloatingPlayerManager.INSTANCE.getSynoPlayer(), "playerWrapper$delegate")).getValue();
        assertEquals("player still sounding", false, ShellTest.field(output, "mFocus"));
        // The snapshot is saved on the NAS, where the snapshot list finds it.
        JsonArray snapshots = nas.data().getAsJsonArray("snapshots");
        // The count before the tap: the new snapshot must be the single entry added at index
        // before.
        int before = snapshots.size();
        snapshot.performClick();
        until(() -> snapshots.size() > before);
        assertEquals(before + 1, snapshots.size());
        assertEquals(1, snapshots.get(before).getAsJsonObject().get("camId").getAsInt());
    }

    @Test
    public void shortcutEditOrdersButtons() throws Exception {
        main = PtzTest.start(nas);
        MainActivity activity = main.get();
        NewFloatingPlayer player = PtzTest.open(activity, "Front Door");
        // Edit asks to start ShortcutEditActivity; Robolectric does not launch it, so the test
        // builds it from the intent the main activity requested.
        PtzTest.button(player, activity.getString(R.string.str_edit)).performClick();
        ActivityController<ShortcutEditActivity> edit = Robolectric.buildActivity(ShortcutEditActivity.class,
                Shadows.shadowOf(activity).getNextStartedActivity()).setup();
        ShellTest.settle();
        RecyclerView list = edit.get().findViewById(com.zalvono.svslib.ui.R.id.recycler_view);
        // Title of the second row, read before the drag; after row 1 is moved to position 0 and
        // the edit is finished, the saved order's first section must carry this title.
        String second = String.valueOf(((TextView) list.getChildAt(1).findViewById(R.id.shortcut_panel_edit_title)).getText());
        MultiViewTest.drag(list, 1, 0);
        edit.get().findViewById(R.id.reorder_finish).performClick();
        assertEquals(second, activity.getString(PrefUtils.getShortcutPanelOrderList().get(0).getSection().getTitleId()));
    }

    @Test
    public void liveMenuRecordsSwitchesOutputOpensDoorAndChangesStream() throws Exception {
        main = PtzTest.start(nas);
        MainActivity activity = main.get();
        NewFloatingPlayer player = PtzTest.open(activity, "Yard PTZ");
        PtzTest.button(player, activity.getString(R.string.manual_access_lowercase)).performClick();
        assertTrue(dialogShows(activity.getString(R.string.alert_door_is_opened)));
        assertEquals(1, nas.camera(3).get("doorOpened").getAsInt());
        ShadowDialog.getLatestDialog().dismiss();
        View more = player.findViewById(R.id.player_osd_more);
        more.performClick();
        // Manual recording followed by manual stop starts a recording that runs until the user
        // stops it, which the NAS reports as the external status.
        PtzTest.choose(activity.getString(R.string.camera_manual_recording));
        PtzTest.choose(activity.getString(R.string.manual_rec_manual_stop));
        until(() -> nas.camera(3).get("recStatus").getAsInt() != 0);
        assertEquals(CamDefine.CamRecStatus.EXTERNAL.ordinal(), nas.camera(3).get("recStatus").getAsInt());
        more.performClick();
        PtzTest.choose(activity.getString(R.string.digital_output));
        PtzTest.choose("Siren");
        until(() -> nas.camera(3).getAsJsonArray("digitalOutputs").get(0).getAsJsonObject().get("trigger_state").getAsBoolean());
        assertTrue(nas.camera(3).getAsJsonArray("digitalOutputs").get(0).getAsJsonObject().get("trigger_state").getAsBoolean());
        // The camera's status is polled every ten seconds: the menu's recording button then stops it.
        ShadowLooper.idleMainLooper(11, TimeUnit.SECONDS);
        ShellTest.settle();
        more.performClick();
        PtzTest.choose(activity.getString(R.string.camera_manual_recording));
        until(() -> nas.camera(3).get("recStatus").getAsInt() == 0);
        assertEquals(0, nas.camera(3).get("recStatus").getAsInt());
        more.performClick();
        PtzTest.choose(activity.getString(R.string.str_stream_quality));
        // Choosing low bandwidth saves the profile for camera 3 and plays the camera again, which
        // the URL check below confirms.
        PtzTest.choose(activity.getString(R.string.profile_low_bandwidth));
        ShellTest.settle();
        assertEquals(CamDefine.CamProfile.CAM_PROFILE_TYPE_LOW.ordinal(), CameraSharedPreference.getInstance().getCameraProfileSetting(3));
        // The player plays the camera again, in the chosen stream.
        String url = FloatingPlayerManager.INSTANCE.getSynoPlayer().getConfig().getUrl();
        // The profile is the URL's last parameter, so endsWith pins its value exactly.
        assertTrue(url, url.contains("&id=3&") && url.endsWith("&profile=" + CamDefine.CamProfile.CAM_PROFILE_TYPE_LOW.ordinal()));
    }

    /** Recording for "1 hour": the NAS has the start and the stop an hour later, and the camera goes on recording. */
    @Test
    public void oneHourRecordingGoesOnAfterTheMenuCloses() throws Exception {
        main = PtzTest.start(nas);
        MainActivity activity = main.get();
        NewFloatingPlayer player = PtzTest.open(activity, "Yard PTZ");
        player.findViewById(R.id.player_osd_more).performClick();
        PtzTest.choose(activity.getString(R.string.camera_manual_recording));
        PtzTest.choose("1 " + activity.getString(R.string.time_hour));
        BooleanSupplier bothSent = () -> nas.calls().stream().filter(call -> call.endsWith("ExternalRecording Record")).count() == 2;
        until(bothSent);
        assertTrue(bothSent.getAsBoolean());
        // The status stays external, since the stop is only due later.
        assertEquals(CamDefine.CamRecStatus.EXTERNAL.ordinal(), nas.camera(3).get("recStatus").getAsInt());
    }

    @Test
    public void microphoneInUseShowsOccupied() throws Exception {
        // Set before the player opens, so the speaker already counts as taken when the microphone
        // is pressed.
        nas.camera(3).addProperty("audioOutOccupied", true);
        // Granted up front, so the microphone tap is not stopped by a permission request.
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        main = PtzTest.start(nas);
        MainActivity activity = main.get();
        NewFloatingPlayer player = PtzTest.open(activity, "Yard PTZ");
        PtzTest.button(player, activity.getString(R.string.microphone)).performClick();
        assertTrue(dialogShows(activity.getString(R.string.audio_output_occupied)));
        assertFalse(player.getCamModel().isStartTwoWayAudio());
    }

    @Test
    public void talkSendsMicrophoneAudioUntilStopped() throws Exception {
        // The tone as the app encodes it: µ-law of 3 × 4096 (echo cancelling raises the volume).
        talkUntilStopped(0x17);
    }

    @Test
    public void talkToOlderNasPostsAudioUntilStopped() throws Exception {
        // Below build 5375 the NAS has no audio websocket: the app streams µ-law of 4096 in a POST to AudioOut SetupChannel.
        nas.setBuild(5374);
        talkUntilStopped(0x2f);
    }

    @Test
    public void talkToCameraOfRecordingServer() throws Exception {
        // On a CMS host Yard PTZ belongs to Rec East, which knows it as camera 1: the app opens its channel there.
        CameraListTest.cmsHost(nas);
        nas.camera(3).addProperty("ownerDsId", 3);
        nas.camera(3).addProperty("camIdOnRecServer", 1);
        talkUntilStopped(0x17);
    }

    @Test
    public void talkFallsBackToPostWhenWebSocketRefused() throws Exception {
        // The audio websocket is refused while opening: the app streams µ-law of 4096 by the older POST instead.
        nas.data().addProperty("noWebSocket", true);
        talkUntilStopped(0x2f);
    }

    /** Talks to Yard PTZ while the microphone hears a steady tone; the NAS gets the tone, encoded, until the user stops. */
    private void talkUntilStopped(int tone) throws Exception {
        // The microphone hears a steady tone, every sample 4096, in real time.
        ShadowAudioRecord.setSourceProvider(record -> new ShadowAudioRecord.AudioRecordSource() {
            // Each call fills the whole requested range with 4096 and reports size samples read,
            // so the recorder never gets a short read or silence.
            @Override
            public int readInShortArray(short[] samples, int offset, int size, boolean blocking) {
                // Robolectric's SystemClock.sleep only moves its clock: the thread waits in real time.
                java.util.concurrent.locks.LockSupport.parkNanos(20_000_000);
                Arrays.fill(samples, offset, offset + size, (short) 4096);
                return size;
            }
        });
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        main = PtzTest.start(nas);
        MainActivity activity = main.get();
        NewFloatingPlayer player = PtzTest.open(activity, "Yard PTZ");
        PtzTest.button(player, activity.getString(R.string.microphone)).performClick();
        JsonObject camera = nas.camera(3);
        // Waits for more than one frame, so the audio is shown to keep flowing, not only a first
        // packet.
        until(() -> camera.has("audioOutFrames") && camera.getAsJsonArray("audioOutFrames").size() > 1);
        assertTrue(player.getCamModel().isStartTwoWayAudio());
        // The NAS marks its speaker taken while a channel is open; stopping below must clear it
        // again.
        assertTrue("speaker not taken", camera.get("audioOutOccupied").getAsBoolean());
        byte[] frame = java.util.Base64.getDecoder().decode(camera.getAsJsonArray("audioOutFrames").get(0).getAsString());
        assertTrue(frame.length > 0);
        for (byte b : frame) assertEquals(tone, b & 0xff);
        // A second tap on the same button stops talking.
        PtzTest.button(player, activity.getString(R.string.microphone)).performClick();
        until(() -> !camera.get("audioOutOccupied").getAsBoolean());
        assertFalse("channel still open", camera.get("audioOutOccupied").getAsBoolean());
        assertFalse(player.getCamModel().isStartTwoWayAudio());
    }

    /** While the app holds the timeline's play/pause disabled (as it does until a stream plays), a finger's tap on it leaves the live view playing. */
    @Test
    public void disabledPlayPauseIgnoresTap() throws Exception {
        main = PtzTest.start(nas);
        NewFloatingPlayer player = PtzTest.open(main.get(), "Front Door");
        ShellTest.settle();
        SynoPlayer synoPlayer = FloatingPlayerManager.INSTANCE.getSynoPlayer();
        assertEquals(SynoPlayer.PlayerStatus.PLAY, synoPlayer.getPlayerStatus());
        // Disabled directly on the control panel, as the app holds it until a stream plays.
        player.getPlayerControlPanel().setPlayPauseEnabled(false);
        View playPause = player.getPlayerControlPanel().findViewById(com.zalvono.svslib.ui.R.id.timeline_playpause);
        long now = SystemClock.uptimeMillis();
        // Down and up events at (1, 1) are dispatched by hand, because performClick would run the
        // listener even on a disabled view.
        playPause.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        playPause.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 1, 1, 0));
        ShellTest.settle();
        assertEquals(SynoPlayer.PlayerStatus.PLAY, synoPlayer.getPlayerStatus());
    }

    @Test
    public void ledAndWiperSwitchFromLiveMenu() throws Exception {
        main = PtzTest.start(nas);
        MainActivity activity = main.get();
        NewFloatingPlayer player = PtzTest.open(activity, "Yard PTZ");
        PtzTest.button(player, activity.getString(R.string.str_snapshot));
        View more = player.findViewById(R.id.player_osd_more);
        more.performClick();
        PtzTest.choose(activity.getString(R.string.str_led));
        PtzTest.choose(activity.getString(R.string.str_enable));
        // The camera gets a led entry only once the app's request arrives, so its presence ends
        // the wait; the values are asserted after both switches.
        until(() -> nas.camera(3).has("led"));
        more.performClick();
        PtzTest.choose(activity.getString(R.string.str_wiper));
        PtzTest.choose(activity.getString(R.string.str_enable));
        until(() -> nas.camera(3).has("wiper"));
        assertTrue("LED not on", nas.camera(3).get("led").getAsBoolean());
        assertTrue("wiper not on", nas.camera(3).get("wiper").getAsBoolean());
    }

    @Test
    public void pictureInPictureMutesAndSwitchesCamera() throws Exception {
        // Without this, Robolectric reports that the device has no picture-in-picture feature.
        Shadows.shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_PICTURE_IN_PICTURE, true);
        main = PtzTest.start(nas);
        MainActivity activity = main.get();
        NewFloatingPlayer player = PtzTest.open(activity, "Front Door");
        PtzTest.button(player, activity.getString(R.string.str_snapshot));
        // The player's PiP button sends the user home: leaving the app puts the live view in a PiP window.
        player.findViewById(R.id.floating_player_osd_enter_pip_mode).performClick();
        // userLeaving delivers the user-leave hint, on which the activity enters
        // picture-in-picture after the PiP button was pressed.
        main.userLeaving();
        assertTrue(activity.isInPictureInPictureMode());
        // Delivered by hand, so the activity reacts as it does when the system switches into PiP
        // mode.
        activity.onPictureInPictureModeChanged(true, activity.getResources().getConfiguration());
        // The window's controls, as its buttons send them: mute, then the next camera.
        activity.sendBroadcast(new Intent(PIPManager.ACTION_MEDIA_CONTROL).setPackage(activity.getPackageName())
                .putExtra("control_type", PIPAction.UNMUTE.ordinal()));
        ShellTest.settle();
        // After the window's UNMUTE control, the stored mute setting must read true.
        assertTrue(SVSPrefUtils.INSTANCE.getPlayerMute());
        activity.sendBroadcast(new Intent(PIPManager.ACTION_MEDIA_CONTROL).setPackage(activity.getPackageName())
                .putExtra("control_type", PIPAction.NEXT_CAM.ordinal()));
        ShellTest.settle();
        assertEquals("Garage", FloatingPlayerManager.getFloatingPlayer().getCamModel().getName());
    }
}
