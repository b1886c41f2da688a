package com.zalvono.dscam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.ActionMenuView;
import androidx.recyclerview.widget.RecyclerView;

import com.zalvono.dscam.activities.MainActivity;
import com.zalvono.dscam.activities.SelectBooleanActivity;
import com.zalvono.dscam.filter.FilterOptionBoolean;
import com.zalvono.dscam.snapshot.SnapshotFilterActivity;
import com.zalvono.dscam.snapshot.SnapshotListViewController;
import com.zalvono.dscam.snapshot.SnapshotListViewerActivity;
import com.zalvono.dscam.utils.SynoUtils;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.Date;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.koin.core.context.DefaultContextExtKt;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import stub.nas.NasStandIn;

/** Snapshots page: its filter narrows the list; scrolling to its end loads the next page; lock, delete and download reach the NAS; the viewer shows a snapshot. */
@RunWith(RobolectricTestRunner.class)
public class SnapshotsTest {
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

    /** The filtered count the search result bar shows, once it shows. */
    private static List<String> shown(MainActivity activity) throws Exception {
        LicenseListTest.idle(20);
        return LicenseListTest.texts(activity.getCurrentFragment().getView());
    }

    /**
     * Keyword "front" keeps snapshots 11 and 12, "unlocked" keeps 11 and 13, from 1700003000 keeps 12
     * and 13: together none is left, and each filter alone would leave one.
     */
    @Test
    public void filterByKeywordDateAndLockNarrowsTheList() throws Exception {
        MainActivity activity = LicenseListTest.openPage(nas, MainActivity.FragmentInfo.SNAPSHOT);
        activity.getCurrentFragment().onOptionsItemSelected(new RoboMenuItem(R.id.menu_item_snapshot_search));
        ShadowActivity.IntentForResult asked = shadowOf(activity).getNextStartedActivityForResult();
        SnapshotFilterActivity filter = Robolectric.buildActivity(SnapshotFilterActivity.class, asked.intent).setup().get();
        ((EditText) filter.findViewById(R.id.filter_edit_text)).setText("front");
        filter.findViewById(R.id.date_from).performClick();
        Intent from = shadowOf(filter).getNextStartedActivityForResult().intent;
        shadowOf(filter).receiveResult(from, Activity.RESULT_OK, new Intent().putExtra("date_time_sec", 1700003000));
        View lock = null;
        for (View v : filter.getWindow().getDecorView().getTouchables()) {
            if (v.getParent() instanceof FilterOptionBoolean || v instanceof FilterOptionBoolean) lock = v;
        }
        lock.performClick();
        Intent lockAsk = shadowOf(filter).getNextStartedActivityForResult().intent;
        assertEquals(SelectBooleanActivity.class.getName(), lockAsk.getComponent().getClassName());
        shadowOf(filter).receiveResult(lockAsk, Activity.RESULT_OK, new Intent().putExtra(SelectBooleanActivity.DATA_VALUE, 2));
        filter.findViewById(R.id.filter_button_done).performClick();
        shadowOf(activity).receiveResult(asked.intent, shadowOf(filter).getResultCode(), shadowOf(filter).getResultIntent());
        activity.getCurrentFragment().onResume();
        List<String> texts = shown(activity);
        System.out.println("Filtered snapshots: " + texts);
        assertTrue(texts.toString(), texts.contains(activity.getString(R.string.str_one_filtered_item).replace("{0}", "0")));
        // The search result bar's cancel clears the filter: the snapshots are back under their day.
        activity.findViewById(R.id.search_result_btn_cancel).performClick();
        texts = shown(activity);
        assertTrue(texts.toString(), texts.contains(SynoUtils.getDateText(new Date(1700007300L * 1000))));
    }

    /**
     * 103 snapshots over at least three days: the first page holds 100 under three or more date
     * headers, and scrolling to its end loads the other 3.
     */
    @Test
    public void scrollingToTheEndLoadsTheRestOfTheSnapshots() throws Exception {
        JsonArray shots = nas.data().getAsJsonArray("snapshots");
        for (int i = 0; i < 100; i++) {
            JsonObject shot = shots.get(0).getAsJsonObject().deepCopy();
            shot.addProperty("id", 100 + i);
            shot.addProperty("createdTm", (i % 2 == 0 ? 1699900000 : 1699800000) + i);
            shots.add(shot);
        }
        // A fresh start has no list yet; an earlier test's stays in the singleton.
        SnapshotListViewController.getInstance().release();
        MainActivity activity = LicenseListTest.openPage(nas, MainActivity.FragmentInfo.SNAPSHOT);
        LicenseListTest.idle(20);
        SnapshotListViewController list = SnapshotListViewController.getInstance();
        assertEquals(100, list.getModel().getSnapshotDataSize());
        RecyclerView grid = list.getRecyclerView();
        grid.scrollToPosition(grid.getAdapter().getItemCount() - 1);
        LicenseListTest.texts(activity.getCurrentFragment().getView());
        LicenseListTest.idle(20);
        assertEquals(103, list.getModel().getSnapshotDataSize());
        list.release();
    }

    /** The row of this snapshot in the list. */
    private static View row(int snapshotId) {
        SnapshotListViewController list = SnapshotListViewController.getInstance();
        for (int p = 0; p < list.getRecyclerView().getAdapter().getItemCount(); p++) {
            if (list.getModel().get(p) != null && list.getModel().get(p).getId() == snapshotId) {
                return list.getRecyclerView().findViewHolderForAdapterPosition(p).itemView;
            }
        }
        throw new AssertionError("No row for snapshot " + snapshotId);
    }

    /** Long-presses the row of this snapshot and picks an action from the selection bar. */
    private static void act(MainActivity activity, int snapshotId, int action) throws Exception {
        row(snapshotId).performLongClick();
        ActionMenuView bar = activity.getCurrentFragment().getView().findViewById(R.id.selection_mode_bottom_menu);
        bar.getMenu().performIdentifierAction(action, 0);
        LicenseListTest.idle(20);
    }

    /** Lock reaches the NAS, a confirmed delete removes the snapshot there, download saves its image. */
    @Test
    public void lockDeleteAndDownloadReachTheNas() throws Exception {
        MainActivity activity = LicenseListTest.openPage(nas, MainActivity.FragmentInfo.SNAPSHOT);
        LicenseListTest.idle(20);
        act(activity, 13, R.id.menu_item_lock);
        act(activity, 11, R.id.menu_item_delete);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        LicenseListTest.idle(20);
        act(activity, 12, R.id.menu_item_download);
        LicenseListTest.idle(40);
        System.out.println("Snapshots at the NAS: " + nas.data().get("snapshots"));
        JsonArray shots = nas.data().getAsJsonArray("snapshots");
        assertEquals(2, shots.size());
        assertEquals(13, shots.get(1).getAsJsonObject().get("id").getAsInt());
        assertTrue(shots.get(1).getAsJsonObject().get("locked").getAsBoolean());
        // The download is saved as an image in the phone's media store.
        Uri saved = Uri.parse("content://media/external_primary/images/media/1");
        byte[] jpeg = activity.getContentResolver().openInputStream(saved).readAllBytes();
        System.out.println("Saved " + jpeg.length + " bytes");
        assertEquals(1920 / 6, BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length).getWidth());
    }

    /** Tapping a snapshot opens the viewer: its camera, the full image from the NAS, the strip of all three; unlock there reaches the NAS. */
    @Test
    public void viewerShowsTheSnapshotAndActsOnIt() throws Exception {
        MainActivity activity = LicenseListTest.openPage(nas, MainActivity.FragmentInfo.SNAPSHOT);
        LicenseListTest.idle(20);
        row(12).performClick();
        Intent open = shadowOf(activity).getNextStartedActivity();
        SnapshotListViewerActivity viewer = Robolectric.buildActivity(SnapshotListViewerActivity.class, open).setup().get();
        LicenseListTest.idle(40);
        assertEquals("Front Door", ((TextView) viewer.findViewById(R.id.snapshot_viewer_title)).getText().toString());
        RecyclerView strip = viewer.findViewById(R.id.snapshot_viewer_thumbnail_view_list);
        assertEquals(3, strip.getAdapter().getItemCount());
        ImageView image = viewer.findViewById(R.id.viewer_full_view);
        assertEquals(320, image.getDrawable().getIntrinsicWidth());
        ((ActionMenuView) viewer.findViewById(R.id.snapshot_action_bottom_menu)).getMenu().performIdentifierAction(R.id.menu_item_unlock, 0);
        LicenseListTest.idle(20);
        assertFalse(nas.data().getAsJsonArray("snapshots").get(1).getAsJsonObject().get("locked").getAsBoolean());
    }
}
