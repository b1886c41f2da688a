package com.zalvono.dscam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.ActionMenuView;
import androidx.fragment.app.Fragment;
import androidx.preference.ListPreference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceGroup;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.navigation.NavigationView;
import com.google.gson.JsonElement;
import com.zalvono.dscam.activities.DateTimePeriodPickerActivity;
import com.zalvono.dscam.activities.MainActivity;
import com.zalvono.dscam.activities.RangeExportTimePickerActivity;
import com.zalvono.dscam.activities.SelectBooleanActivity;
import com.zalvono.dscam.activities.WeekdayPickerActivity;
import com.zalvono.dscam.models.EventListModel;
import com.zalvono.dscam.models.EventModel;
import com.zalvono.dscam.models.FloatingPlayerManager;
import com.zalvono.dscam.models.SourceFilterListModel;
import com.zalvono.dscam.recording.RecPageFilterActivity;
import com.zalvono.dscam.recording.RecPageFilterModel;
import com.zalvono.dscam.recording.RecPageFragment;
import com.zalvono.dscam.recording.RecPageModePickerActivity;
import com.zalvono.dscam.timeLapse.PageTimeLapseFragment;
import com.zalvono.dscam.timeLapse.TimeLapseFilterActivity;
import com.zalvono.dscam.utils.SynoUtils;
import com.zalvono.dscam.views.EventListView;
import com.zalvono.dscam.views.NewFloatingPlayer;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.koin.core.context.DefaultContextExtKt;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;

import stub.media.MediaStoreStandIn;
import stub.nas.NasStandIn;

/** Recordings, time-lapse and snapshots: their pages list what the NAS holds; recording actions, filter, downloads and range export. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1280dp")
public class RecordingsTest {
    private NasStandIn nas;
    private ActivityController<MainActivity> main;

    @Before
    public void startNas() {
        ShadowLog.stream = System.out;
        LoginTest.online();
        nas = NasStandIn.start();
        Robolectric.setupContentProvider(MediaStoreStandIn.class, MediaStore.AUTHORITY);
    }

    @After
    public void stopNas() {
        // The drawer's pages are kept once made: closing the activity lets a later test add them again.
        if (main != null) main.pause().stop().destroy();
        RecPageFilterModel.getInstance(SourceFilterListModel.SourceFilterType.RECLIST).reset(SourceFilterListModel.SourceFilterType.RECLIST);
        nas.stop();
        DefaultContextExtKt.stopKoin();
    }

    /** Logs in, opens the drawer page with this id and returns the texts it shows. */
    private List<String> openPage(int id) throws Exception {
        main = Robolectric.buildActivity(MainActivity.class, LoginTest.login(nas, "admin", "admin123")).setup();
        MainActivity activity = main.get();
        ShellTest.settle();
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        MenuItem item = ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu().findItem(id);
        drawer.openDrawer(GravityCompat.START, false);
        ShellTest.settle();
        activity.onNavigationItemSelected(item);
        drawer.closeDrawer(GravityCompat.START, false);
        ShellTest.settle();
        ShellTest.settle();
        List<String> texts = new ArrayList<>();
        AppStartTest.visibleTexts(activity.findViewById(R.id.container), texts);
        System.out.println("Visible texts: " + texts);
        return texts;
    }

    /** The NAS's recordings show under their day with their camera's name and length (recording 102: Front Door, 600 s). */
    @Test
    public void recordingsPageListsRecordings() throws Exception {
        List<String> texts = openPage(R.id.nav_recording_list);
        assertTrue(texts.toString(), texts.containsAll(List.of("Front Door", "Yard PTZ", "10:00")));
        assertTrue(texts.toString(), texts.contains(SynoUtils.getDateText(new Date(1700003600L * 1000))));
    }

    /** The older event list in edit mode: the play button of a row just made plays that row's event. */
    @Test
    public void eventListPlayButtonOfNewRowPlaysItsEvent() throws Exception {
        main = Robolectric.buildActivity(MainActivity.class, LoginTest.login(nas, "admin", "admin123")).setup();
        EventModel event = new EventModel();
        event.setId("102");
        event.setCameraId(1);
        event.setStartTime(1700003600L);
        event.setStopTime(1700004200L);
        EventListModel.getInstance().setEventList(new ArrayList<>(List.of(event)));
        EventListView view = (EventListView) LayoutInflater.from(main.get()).inflate(R.layout.fragment_event_list, null);
        List<EventModel> played = new ArrayList<>();
        view.setViewListener(new EventListView.ViewListener() {
            public void update(int offset) {}
            public void playEventVideoStream(EventModel em, int pos) { played.add(em); }
            public void cancelEventListTask() {}
        });
        view.startStopActionMode(true);
        ListView list = view.findViewById(R.id.listview_events);
        list.getAdapter().getView(0, null, list).findViewById(R.id.img_playback).performClick();
        view.destroy();
        EventListModel.getInstance().resetEventList();
        assertEquals(List.of(event), played);
    }

    /** The old event player of an MPEG-4 event frees its media player when it is closed. */
    @Test
    public void oldEventPlayerReleasesItsMediaPlayerWhenClosed() throws Exception {
        List<MediaPlayer> made = new ArrayList<>();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> made.add(player));
        EventItem event = new EventItem(Item.ItemType.EVENT_MODE, 102, "Front Door", Common.VideoType.VT_MPEG4, 300, 1700003600L, 1700004200L);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EventPlayerActivity.class).putExtras(event.getBundle());
        ActivityController<EventPlayerActivity> player = Robolectric.buildActivity(EventPlayerActivity.class, intent).setup();
        player.get().finish();
        player.pause().stop().destroy();
        assertEquals(1, made.size());
        assertEquals(ShadowMediaPlayer.State.END, Shadows.shadowOf(made.get(0)).getState());
    }

    /** The NAS's snapshots show under the days they were taken (created 1700000100 and 1700007300). */
    @Test
    public void snapshotsPageListsSnapshots() throws Exception {
        List<String> texts = openPage(R.id.nav_snapshots);
        for (long created : new long[]{1700000100L, 1700007300L}) {
            assertTrue(texts.toString(), texts.contains(SynoUtils.getDateText(new Date(created * 1000))));
        }
    }

    /** A tap on the playing recording's seek bar leaves its position: the bar follows playback and moves only when dragged. */
    @Test
    public void tapOnPlayerSeekBarKeepsThePosition() throws Exception {
        openPage(R.id.nav_recording_list);
        rows(main.get().findViewById(R.id.container), new ArrayList<>()).get(0).performClick();
        for (int i = 0; i < 3; i++) ShellTest.settle();
        NewFloatingPlayer player = FloatingPlayerManager.getFloatingPlayer();
        try {
            SeekBar bar = player.findViewById(R.id.portrait_seek_bar_wrapper).findViewById(R.id.floating_player_seek_bar);
            // Playback has moved the bar to 30%; the user taps at 80%.
            bar.setProgress(30);
            long t = SystemClock.uptimeMillis();
            float x = bar.getWidth() * 0.8f, y = bar.getHeight() / 2f;
            bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
            bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
            assertEquals(30, bar.getProgress());
        } finally {
            FloatingPlayerManager.INSTANCE.close();
        }
    }

    /** The list's rows (not its date headers), top to bottom. */
    static List<View> rows(View view, List<View> out) {
        if (view.getId() == R.id.swipeable_container) {
            if (view.hasOnClickListeners()) out.add(view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) rows(((ViewGroup) view).getChildAt(i), out);
        }
        return out;
    }

    /** In selection mode, taps the rows at these places of the shown page and then the bottom bar's action. */
    private void act(int action, int... rows) throws Exception {
        View shown = null;
        for (Fragment page : main.get().getSupportFragmentManager().getFragments()) {
            if (page instanceof RecPageFragment && page.isVisible()) ((RecPageFragment) page).enterSelectionMode();
            else if (page instanceof PageTimeLapseFragment && page.isVisible()) ((PageTimeLapseFragment) page).enterSelectionMode();
            else continue;
            shown = page.requireView();
        }
        ShellTest.settle();
        List<View> all = rows(shown, new ArrayList<>());
        for (int row : rows) all.get(row).performClick();
        // The selection bar counts the rows tapped.
        assertEquals(rows.length + " selected", ((TextView) main.get().findViewById(R.id.selection_mode_selected_count)).getText().toString());
        ((ActionMenuView) shown.findViewById(R.id.selection_mode_bottom_menu)).getMenu().performIdentifierAction(action, 0);
    }

    private static void confirm() throws Exception {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShellTest.settle();
    }

    /** The names of the files written to the media store. */
    static List<String> written() {
        List<String> names = new ArrayList<>();
        try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(
                MediaStore.Files.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY), null, null, null, null)) {
            while (c.moveToNext()) {
                if (c.getInt(3) == 0 && c.getLong(4) > 0) names.add(c.getString(1));
            }
        }
        return names;
    }

    private List<Integer> recordingIds() {
        List<Integer> ids = new ArrayList<>();
        for (JsonElement rec : nas.data().getAsJsonArray("recordings")) ids.add(rec.getAsJsonObject().get("id").getAsInt());
        return ids;
    }

    /** Selection mode (rows newest first: 103, 102 locked, 101): a download of two, a confirmed delete (one request) and an unlock. */
    @Test
    public void selectedRecordingsAreDownloadedDeletedAndUnlocked() throws Exception {
        openPage(R.id.nav_recording_list);
        act(R.id.menu_item_download, 0, 1);
        ShellTest.settle();
        List<String> files = written();
        assertTrue(files.toString(), files.containsAll(List.of("103.mp4", "102.mp4")));
        act(R.id.menu_item_delete, 0);
        ShellTest.settle();
        confirm();
        assertEquals(List.of(101, 102), recordingIds());
        assertEquals(1, nas.calls().stream().filter(call -> call.endsWith(" DeleteMulti")).count());
        act(R.id.menu_item_unlock, 0);
        ShellTest.settle();
        assertFalse(nas.data().getAsJsonArray("recordings").get(1).getAsJsonObject().get("archived").getAsBoolean());
    }

    /** Two queued downloads: the panel counts them; a confirmed cancel hides it and the queue stops. */
    @Test
    public void downloadPanelCountsAndCancelStopsTheQueue() throws Exception {
        openPage(R.id.nav_recording_list);
        act(R.id.menu_item_download, 0, 1);
        View panel = main.get().findViewById(R.id.download_hint_panel);
        assertEquals("Downloading 1/2", ((TextView) panel.findViewById(R.id.download_text)).getText().toString());
        panel.findViewById(R.id.button_cancel).performClick();
        confirm();
        assertEquals(View.GONE, panel.getVisibility());
        assertTrue(written().toString(), written().size() < 2);
    }

    /** What the user does on the filter page before tapping Done. */
    private interface Pick {
        void on(RecPageFilterActivity filter) throws Exception;
    }

    /** Opens the page's filter, in it (when asked) sets "locked" to yes with the lock picker, and taps Done. */
    private void filterLocked(boolean pick) throws Exception {
        filter(filter -> {
            if (!pick) return;
            filter.findViewById(R.id.lock).performClick();
            ShadowActivity.IntentForResult lock = Shadows.shadowOf(filter).getNextStartedActivityForResult();
            SelectBooleanActivity picker = Robolectric.buildActivity(SelectBooleanActivity.class, lock.intent).setup().get();
            picker.findViewById(R.id.switch_any).performClick();
            picker.finish();
            Shadows.shadowOf(filter).receiveResult(lock.intent, Activity.RESULT_OK, Shadows.shadowOf(picker).getResultIntent());
        });
    }

    /** Opens the page's filter, makes the pick there and taps Done. */
    private void filter(Pick pick) throws Exception {
        MainActivity activity = main.get();
        Shadows.shadowOf(activity).clickMenuItem(R.id.menu_item_rec_search);
        ShadowActivity.IntentForResult open = Shadows.shadowOf(activity).getNextStartedActivityForResult();
        main.pause();
        RecPageFilterActivity filter = Robolectric.buildActivity(RecPageFilterActivity.class, open.intent).setup().get();
        pick.on(filter);
        filter.findViewById(R.id.tv_finish).performClick();
        Shadows.shadowOf(activity).receiveResult(open.intent, Shadows.shadowOf(filter).getResultCode(), new Intent());
        main.resume();
        ShellTest.settle();
    }

    /** The filter's "locked: yes" lists only the locked recording 102; once that is unlocked, the same filter shows the empty state. */
    @Test
    public void lockFilterNarrowsTheListToEmpty() throws Exception {
        openPage(R.id.nav_recording_list);
        filterLocked(true);
        View container = main.get().findViewById(R.id.container);
        assertEquals(1, rows(container, new ArrayList<>()).size());
        List<String> texts = new ArrayList<>();
        AppStartTest.visibleTexts(container, texts);
        assertTrue(texts.toString(), texts.contains("Front Door") && !texts.contains("Yard PTZ"));
        act(R.id.menu_item_unlock, 0);
        ShellTest.settle();
        filterLocked(false);
        texts.clear();
        AppStartTest.visibleTexts(container, texts);
        assertTrue(texts.toString(), texts.contains(main.get().getString(R.string.str_no_event)));
    }

    /** Cancelling the filter in selection mode reloads the list and keeps selection mode, so pull-to-refresh stays off. */
    @Test
    public void filterCancelInSelectionModeKeepsPullToRefreshOff() throws Exception {
        openPage(R.id.nav_recording_list);
        filterLocked(true);
        View shown = null;
        for (Fragment page : main.get().getSupportFragmentManager().getFragments()) {
            if (page instanceof RecPageFragment && page.isVisible()) {
                ((RecPageFragment) page).enterSelectionMode();
                shown = page.requireView();
            }
        }
        ShellTest.settle();
        shown.findViewById(R.id.search_result_btn_cancel).performClick();
        ShellTest.settle();
        assertEquals(3, rows(shown, new ArrayList<>()).size());
        assertFalse(shown.findViewById(R.id.swipe_refresh_layout).isEnabled());
    }

    /** The texts of the listed rows. */
    private List<String> listed() {
        List<String> texts = new ArrayList<>();
        for (View row : rows(main.get().findViewById(R.id.container), new ArrayList<>())) AppStartTest.visibleTexts(row, texts);
        return texts;
    }

    /**
     * Mode, then (after a reset) weekday and hours, each picked as the filter's pickers return them, in UTC: 101 (Tue 22:13, 5 min)
     * and 102 (Tue 23:13, 10 min) are motion recordings of Front Door, 103 (Wed 00:13) a manual one of Yard PTZ.
     */
    @Test
    public void modeWeekdayAndHourFiltersNarrowTheList() throws Exception {
        TimeZone zone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        try {
            openPage(R.id.nav_recording_list);
            filter(filter -> {
                filter.findViewById(R.id.mode).performClick();
                RecPageModePickerActivity picker = Robolectric.buildActivity(RecPageModePickerActivity.class, Shadows.shadowOf(filter).getNextStartedActivity()).setup().get();
                PreferenceFragmentCompat list = (PreferenceFragmentCompat) picker.getSupportFragmentManager().findFragmentById(R.id.container);
                list.findPreference("switch_any").performClick();
                // "Any" off leaves the first mode checked: manual is checked, then the first unchecked.
                PreferenceGroup modes = list.findPreference("layout_list");
                for (int i = 0; i < modes.getPreferenceCount(); i++) {
                    if (picker.getString(R.string.camera_manual_recording_header).contentEquals(modes.getPreference(i).getTitle())) modes.getPreference(i).performClick();
                }
                modes.getPreference(0).performClick();
                picker.finish();
            });
            assertEquals(List.of("Yard PTZ", "02:00", "00:13:20"), listed());
            filter(filter -> {
                filter.findViewById(R.id.tv_reset).performClick();
                filter.findViewById(R.id.weekday_filter).performClick();
                ShadowActivity.IntentForResult days = Shadows.shadowOf(filter).getNextStartedActivityForResult();
                WeekdayPickerActivity picker = Robolectric.buildActivity(WeekdayPickerActivity.class, days.intent).setup().get();
                picker.findViewById(R.id.layout_any_day).performClick();
                picker.findViewById(R.id.layout_weekday_list_tuesday).performClick();
                picker.findViewById(R.id.layout_weekday_list_sunday).performClick();
                picker.finish();
                Shadows.shadowOf(filter).receiveResult(days.intent, Activity.RESULT_OK, Shadows.shadowOf(picker).getResultIntent());
            });
            assertEquals(List.of("Front Door", "10:00", "23:13:20", "Front Door", "05:00", "22:13:20"), listed());
            // Handed Wednesday alone, the picker gives back Wednesday alone, not the Tuesday of the visit above.
            Intent wednesday = new Intent(main.get(), WeekdayPickerActivity.class).putExtra(WeekdayPickerActivity.WEEKDAY_CHECKED, new ArrayList<>(List.of(3)));
            WeekdayPickerActivity again = Robolectric.buildActivity(WeekdayPickerActivity.class, wednesday).setup().get();
            again.finish();
            assertEquals(List.of(3), Shadows.shadowOf(again).getResultIntent().getSerializableExtra(WeekdayPickerActivity.WEEKDAY_CHECKED));
            // 22:03 to 22:33, as the time picker hands its times back.
            filter(filter -> {
                filter.findViewById(R.id.time_filter).performClick();
                ShadowActivity.IntentForResult hours = Shadows.shadowOf(filter).getNextStartedActivityForResult();
                hours.intent.putExtra("date_time_period_from", 1699999400000L).putExtra("date_time_period_to", 1700001200000L);
                DateTimePeriodPickerActivity picker = Robolectric.buildActivity(DateTimePeriodPickerActivity.class, hours.intent).setup().get();
                picker.findViewById(R.id.layout_any_time).performClick();
                picker.finish();
                Shadows.shadowOf(filter).receiveResult(hours.intent, Activity.RESULT_OK, Shadows.shadowOf(picker).getResultIntent());
            });
            assertEquals(List.of("Front Door", "05:00", "22:13:20"), listed());
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    /** Turned with the device, the recording-mode picker comes back with its modes. */
    @Test
    public void modePickerSurvivesRotation() throws Exception {
        RecPageModePickerActivity picker = Robolectric.buildActivity(RecPageModePickerActivity.class).setup().recreate().get();
        PreferenceFragmentCompat list = (PreferenceFragmentCompat) picker.getSupportFragmentManager().findFragmentById(R.id.container);
        assertTrue(((PreferenceGroup) list.findPreference("layout_list")).getPreferenceCount() > 0);
    }

    /** Turned with the device, the time-lapse filter comes back with its options. */
    @Test
    public void timeLapseFilterSurvivesRotation() throws Exception {
        openPage(R.id.nav_timeLapse_list);
        Shadows.shadowOf(main.get()).clickMenuItem(R.id.menu_item_rec_search);
        Intent open = Shadows.shadowOf(main.get()).getNextStartedActivityForResult().intent;
        TimeLapseFilterActivity filter = Robolectric.buildActivity(TimeLapseFilterActivity.class, open).setup().recreate().get();
        PreferenceFragmentCompat options = (PreferenceFragmentCompat) filter.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        assertTrue(options.findPreference(TimeLapseFilterActivity.LOCKED) instanceof ListPreference);
    }

    /** Time-lapse page (rows newest first: 202, 201): filtered to unlocked it counts "2 filtered items"; a confirmed delete, lock and download. */
    @Test
    public void timeLapsePageFiltersLocksDeletesAndDownloads() throws Exception {
        openPage(R.id.nav_timeLapse_list);
        MainActivity activity = main.get();
        Shadows.shadowOf(activity).clickMenuItem(R.id.menu_item_rec_search);
        ShadowActivity.IntentForResult open = Shadows.shadowOf(activity).getNextStartedActivityForResult();
        TimeLapseFilterActivity filter = Robolectric.buildActivity(TimeLapseFilterActivity.class, open.intent).setup().get();
        PreferenceFragmentCompat options = (PreferenceFragmentCompat) filter.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        ((ListPreference) options.findPreference(TimeLapseFilterActivity.LOCKED)).setValue("1");
        filter.findViewById(R.id.toolbar_finish).performClick();
        Shadows.shadowOf(activity).receiveResult(open.intent, Shadows.shadowOf(filter).getResultCode(), Shadows.shadowOf(filter).getResultIntent());
        ShellTest.settle();
        List<String> texts = new ArrayList<>();
        AppStartTest.visibleTexts(activity.findViewById(R.id.container), texts);
        assertTrue(texts.toString(), texts.contains("2 filtered items"));
        act(R.id.menu_item_delete, 0);
        ShellTest.settle();
        confirm();
        act(R.id.menu_item_lock, 0);
        ShellTest.settle();
        List<JsonElement> left = new ArrayList<>();
        nas.data().getAsJsonArray("timeLapseRecordings").forEach(left::add);
        assertEquals(1, left.size());
        assertEquals(201, left.get(0).getAsJsonObject().get("id").getAsInt());
        assertTrue(left.get(0).getAsJsonObject().get("archived").getAsBoolean());
        act(R.id.menu_item_download, 0);
        ShellTest.settle();
        assertEquals(List.of("201.mp4"), written());
    }

    /** Range export of recording 103: an end 5 s after the start moves the start back to keep 10 s, then that range is exported, polled and written. */
    @Test
    public void rangeExportKeepsTenSecondsAndWritesTheExport() throws Exception {
        RangeExportTimePickerActivity picker = pickRangeEndingFiveSecondsAfterStart();
        TextView message = picker.findViewById(com.google.android.material.R.id.snackbar_text);
        assertEquals("The start time was moved: a download is at least 10 seconds", message.getText().toString());
        Shadows.shadowOf(picker).clickMenuItem(1);
        // The export is polled every 3 s (the stand-in moves it on by half each time).
        for (int i = 0; i < 50 && written().isEmpty(); i++) ShellTest.settle();
        // The picker keeps the milliseconds of the clock it started with.
        List<String> files = written();
        assertTrue(files.toString(), files.size() == 1 && files.get(0).matches("Yard PTZ-1700007195\\d{3}-1700007205\\d{3}\\.mp4"));
    }

    /** On a CMS host Yard PTZ belongs to Rec East, which knows it as camera 1 (Front Door here): its export is still named for Yard PTZ. */
    @Test
    public void rangeExportOfRecordingServerCameraIsNamedForIt() throws Exception {
        CameraListTest.cmsHost(nas);
        nas.camera(3).addProperty("ownerDsId", 3);
        nas.camera(3).addProperty("camIdOnRecServer", 1);
        List<String> names = new ArrayList<>();
        nas.on("SYNO.SurveillanceStation.Recording", "RangeExport", call -> {
            names.add(call.param("fileName"));
            throw new NasStandIn.ApiError(400);
        });
        RangeExportTimePickerActivity picker = pickRangeEndingFiveSecondsAfterStart();
        Shadows.shadowOf(picker).clickMenuItem(1);
        for (int i = 0; i < 20 && names.isEmpty(); i++) ShellTest.settle();
        assertEquals(1, names.size());
        assertTrue(names.get(0), names.get(0).startsWith("Yard PTZ-"));
    }

    /** Opens the range export of the first listed recording and moves its end time 2 minutes back and 5 seconds on. */
    private RangeExportTimePickerActivity pickRangeEndingFiveSecondsAfterStart() throws Exception {
        openPage(R.id.nav_recording_list);
        act(R.id.menu_item_download, 0);
        ShellTest.settle();
        Intent open = Shadows.shadowOf(main.get()).getNextStartedActivity();
        RangeExportTimePickerActivity picker = Robolectric.buildActivity(RangeExportTimePickerActivity.class, open).create().start().resume().get();
        ShellTest.settle();
        PreferenceFragmentCompat times = (PreferenceFragmentCompat) picker.getSupportFragmentManager().findFragmentById(R.id.time_picker_container);
        times.findPreference("to_time").performClick();
        android.app.AlertDialog dialog = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        List<NumberPicker> wheels = numberPickers(dialog.getWindow().getDecorView());
        wheels.get(1).setValue(wheels.get(1).getValue() - 2);
        wheels.get(2).setValue(wheels.get(2).getValue() + 5);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShellTest.settle();
        return picker;
    }

    private static List<NumberPicker> numberPickers(View view) {
        List<NumberPicker> found = new ArrayList<>();
        if (view instanceof NumberPicker) found.add((NumberPicker) view);
        else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) found.addAll(numberPickers(((ViewGroup) view).getChildAt(i)));
        }
        return found;
    }
}
