package com.zalvono.dscam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Rect;
import android.view.View;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;
import com.h6ah4i.android.widget.advrecyclerview.utils.WrapperAdapterUtils;
import com.zalvono.dscam.activities.CameraReorderActivity;
import com.zalvono.dscam.adapters.CameraReorderAdapter;
import com.zalvono.dscam.activities.MainActivity;
import com.zalvono.dscam.preferences.CameraSharedPreference;
import com.zalvono.dscam.views.CameraView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.koin.core.context.DefaultContextExtKt;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

import static org.robolectric.Shadows.shadowOf;

import stub.nas.NasStandIn;

/** The camera list page lists the NAS's cameras with their status. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1280dp")
public class CameraListTest {
    private NasStandIn nas;
    /** The camera page's activity, destroyed after each test so that its cached pages go with it. */
    static ActivityController<MainActivity> shell;

    @Before
    public void startNas() {
        ShadowLog.stream = System.out;
        LoginTest.online();
        nas = NasStandIn.start();
    }

    @After
    public void stopNas() {
        closeCameras();
        nas.stop();
        DefaultContextExtKt.stopKoin();
    }

    /** Logs in as admin and opens the drawer's camera page, as a user does. */
    static ActivityController<MainActivity> openCameras(NasStandIn nas) throws Exception {
        shell = Robolectric.buildActivity(MainActivity.class, LoginTest.login(nas, "admin", "admin123")).setup();
        MainActivity activity = shell.get();
        ShellTest.settle();
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        drawer.openDrawer(GravityCompat.START, false);
        ShellTest.settle();
        activity.onNavigationItemSelected(((NavigationView) activity.findViewById(R.id.nav_view)).getMenu().findItem(R.id.nav_camera));
        drawer.closeDrawer(GravityCompat.START, false);
        ShellTest.settle();
        return shell;
    }

    static void closeCameras() {
        if (shell != null) shell.pause().stop().destroy();
        shell = null;
    }

    /** The texts the page shows. */
    static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        AppStartTest.visibleTexts(view, texts);
        return texts;
    }

    @Test
    public void listsTheNasCameras() throws Exception {
        MainActivity activity = openCameras(nas).get();
        List<String> shown = texts(activity.findViewById(R.id.container));
        System.out.println("Camera page shows: " + shown);
        assertTrue(shown.contains("Front Door") && shown.contains("Garage") && shown.contains("Yard PTZ"));
        // Each enabled camera shows its status: no recording schedule.
        assertEquals(3, Collections.frequency(shown, activity.getString(R.string.camera_no_recording_schedule)));
    }

    /** Sets the NAS up as a CMS host with one recording server, "Rec East" (id 3). */
    static void cmsHost(NasStandIn nas) {
        com.google.gson.JsonObject cms = nas.data().getAsJsonObject("cms");
        cms.addProperty("central_enable", true);
        cms.addProperty("central_mode", 1);
        cms.add("slaveds", com.google.gson.JsonParser.parseString("[{\"id\": 3, \"name\": \"Rec East\", \"ip\": \"127.0.0.1\","
                + " \"enable\": true, \"status\": 0, \"slave_mode\": 0}]"));
    }

    /** On a CMS host the page groups the cameras under their recording servers, named from the server list. */
    @Test
    public void groupsCamerasByRecordingServerOnCmsHost() throws Exception {
        cmsHost(nas);
        nas.camera(2).addProperty("ownerDsId", 3);
        forgetSavedOrder();
        MainActivity activity = openCameras(nas).get();
        // The list layout shows the server headers; the grid doesn't.
        shadowOf(activity).clickMenuItem(R.id.menu_item_cam_more);
        CameraActionsTest.chooseInMenu(activity.getString(R.string.camera_switch_layout_style));
        List<String> shown = texts(activity.findViewById(R.id.container));
        System.out.println("CMS camera page shows: " + shown);
        shown.retainAll(List.of("Localhost", "Rec East", "Front Door", "Garage", "Yard PTZ"));
        assertEquals(List.of("Localhost", "Front Door", "Yard PTZ", "Rec East", "Garage"), shown);
        forgetSavedOrder();
    }

    /**
     * Drags the row at one position of the reorder list by its handle to another row's place: what the list's
     * drag manager asks of the page's adapter when a finger does it.
     */
    private static void drag(RecyclerView list, int from, int to) {
        CameraReorderAdapter.ViewHolder row = (CameraReorderAdapter.ViewHolder) list.findViewHolderForAdapterPosition(from);
        CameraReorderAdapter adapter = WrapperAdapterUtils.findWrappedAdapter(list.getAdapter(), CameraReorderAdapter.class);
        Rect handle = new Rect();
        row.itemView.findViewById(R.id.drag_handle).getHitRect(handle);
        assertTrue(adapter.onCheckCanStartDrag(row, from, handle.centerX(), handle.centerY()));
        adapter.onItemDragStarted(from);
        assertTrue(adapter.onCheckCanDrop(from, to));
        adapter.onMoveItem(from, to);
        adapter.onItemDragFinished(from, to, true);
    }

    @Test
    public void layoutAndOrderKeptAfterRestart() throws Exception {
        forgetSavedOrder();
        MainActivity activity = openCameras(nas).get();
        // The page opens as a grid; the toolbar's more menu switches it to the list.
        assertTrue(cameraView(activity).isGrid());
        shadowOf(activity).clickMenuItem(R.id.menu_item_cam_more);
        CameraActionsTest.chooseInMenu(activity.getString(R.string.camera_switch_layout_style));
        assertFalse(cameraView(activity).isGrid());
        // Its reorder page: Yard PTZ (the last row under the server's header) dragged to the top, then Finish.
        shadowOf(activity).clickMenuItem(R.id.menu_item_cam_more);
        CameraActionsTest.chooseInMenu(activity.getString(R.string.reorder_camera_list));
        ShadowActivity.IntentForResult asked = shadowOf(activity).getNextStartedActivityForResult();
        CameraReorderActivity reorder = Robolectric.buildActivity(CameraReorderActivity.class, asked.intent).setup().get();
        ShellTest.settle();
        drag(reorder.findViewById(com.zalvono.svslib.ui.R.id.recycler_view), 3, 1);
        reorder.findViewById(R.id.reorder_finish).performClick();
        shell.pause();
        shadowOf(activity).receiveResult(asked.intent, shadowOf(reorder).getResultCode(), shadowOf(reorder).getResultIntent());
        shell.resume();
        ShellTest.settle();
        List<String> shown = texts(activity.findViewById(R.id.container));
        System.out.println("Reordered camera page shows: " + shown);
        assertEquals(List.of("Yard PTZ", "Front Door", "Garage"), cameraNames(shown));

        // A restart: a new process reads the saved order afresh.
        closeCameras();
        forgetSavedOrder();
        LoginTest.online();
        activity = openCameras(nas).get();
        assertFalse(cameraView(activity).isGrid());
        shown = texts(activity.findViewById(R.id.container));
        System.out.println("Camera page after restart shows: " + shown);
        assertEquals(List.of("Yard PTZ", "Front Door", "Garage"), cameraNames(shown));
        forgetSavedOrder();
    }

    private static CameraView cameraView(MainActivity activity) {
        return (CameraView) activity.getSupportFragmentManager().findFragmentById(R.id.container).getView();
    }

    /** The camera names among the texts, in the order shown. */
    private static List<String> cameraNames(List<String> shown) {
        List<String> names = new ArrayList<>(shown);
        names.retainAll(List.of("Front Door", "Garage", "Yard PTZ"));
        return names;
    }

    /** Drops the camera settings the process holds in memory (and the earlier tests' store they point to), as a new process starts without them. */
    private static void forgetSavedOrder() throws ReflectiveOperationException {
        java.lang.reflect.Field instance = CameraSharedPreference.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }
}
