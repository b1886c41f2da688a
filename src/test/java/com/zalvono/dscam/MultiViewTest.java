package com.zalvono.dscam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.h6ah4i.android.widget.advrecyclerview.draggable.DraggableItemAdapter;
import com.h6ah4i.android.widget.advrecyclerview.utils.WrapperAdapterUtils;
import com.zalvono.dscam.activities.MainActivity;
import com.zalvono.dscam.activities.MultiLiveviewEditActivity;
import com.zalvono.dscam.activities.MultiViewSelectListActivity;
import com.zalvono.dscam.models.CamModel;
import com.zalvono.dscam.models.MultiLiveviewModel;
import com.zalvono.dscam.activities.MultiLiveviewActivity;
import com.zalvono.dscam.fragments.LiveviewFragment;
import com.zalvono.dscam.models.CameraDataManager;
import com.zalvono.dscam.preferences.MultiViewSharedPreference;
import com.zalvono.dscam.views.MultiViewPlayerView;
import com.zalvono.svs.synoplayer.SynoPlayer;
import com.zalvono.svslib.core.define.CamDefine;

import java.io.IOException;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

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
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import stub.nas.NasStandIn;

/** Multi-view: the default page after login plays each chosen camera live in its own tile; the user chooses and orders them. */
@RunWith(RobolectricTestRunner.class)
public class MultiViewTest {
    private NasStandIn nas;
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
        nas.stop();
        DefaultContextExtKt.stopKoin();
    }

    static void tiles(View view, List<MultiViewPlayerView> found) {
        if (view instanceof MultiViewPlayerView && view.isShown()) found.add((MultiViewPlayerView) view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) tiles(((ViewGroup) view).getChildAt(i), found);
        }
    }

    /** The tiles' live URLs, once the page plays. */
    static List<String> playing(MainActivity activity) throws InterruptedException {
        List<String> playing = new ArrayList<>();
        for (int round = 0; round < 10 && playing.isEmpty(); round++) {
            ShellTest.settle();
            List<MultiViewPlayerView> shown = new ArrayList<>();
            tiles(activity.getWindow().getDecorView(), shown);
            for (MultiViewPlayerView tile : shown) {
                SynoPlayer player = tile.getSynoPlayer();
                if (player != null && player.getPlayerStatus() == SynoPlayer.PlayerStatus.PLAY) playing.add(player.getConfig().getUrl());
            }
        }
        return playing;
    }

    /** A drag of one row of the list onto another: the drag-and-drop manager hands the move to the list's adapter when the row is dropped. */
    static void drag(RecyclerView list, int from, int to) throws InterruptedException {
        DraggableItemAdapter<?> rows = WrapperAdapterUtils.findWrappedAdapter(list.getAdapter(), DraggableItemAdapter.class);
        rows.onMoveItem(from, to);
        rows.onItemDragFinished(from, to, true);
        ShellTest.settle();
    }

    @Test
    public void selectListChoosesAndOrdersCameras() throws Exception {
        main = Robolectric.buildActivity(MainActivity.class, LoginTest.login(nas, "admin", "admin123")).setup();
        MainActivity activity = main.get();
        ShellTest.settle();
        // The multi-view's options menu: "edit layout" opens the camera choice.
        Shadows.shadowOf(activity).clickMenuItem(R.id.options);
        ShellTest.settle();
        PopupWindow menu = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        View edit = CameraActionsTest.withText(menu.getContentView(), activity.getString(R.string.str_edit_layout));
        while (!edit.hasOnClickListeners()) edit = (View) edit.getParent();
        edit.performClick();
        Intent request = Shadows.shadowOf(activity).getNextStartedActivityForResult().intent;
        ActivityController<MultiViewSelectListActivity> select = Robolectric.buildActivity(MultiViewSelectListActivity.class, request).setup();
        ShellTest.settle();
        RecyclerView list = select.get().findViewById(R.id.recycler_view);
        // Garage left out, Yard PTZ dragged to the top, then Finish.
        PtzTest.clickableWithText(list, "Garage").performClick();
        drag(list, 2, 0);
        select.get().findViewById(R.id.select_finish).performClick();
        Shadows.shadowOf(activity).receiveResult(request, Shadows.shadowOf(select.get()).getResultCode(), null);
        assertEquals(Arrays.asList(3, 1), MultiViewSharedPreference.getInstance().getMultiViewSelectedIds());
        List<String> playing = playing(activity);
        System.out.println("Playing: " + playing);
        assertEquals(2, playing.size());
        assertTrue(playing.toString(), playing.get(0).contains("&id=3&") && playing.get(1).contains("&id=1&"));
    }

    @Test
    public void multiViewPlaysChosenCameras() throws Exception {
        main = Robolectric.buildActivity(MainActivity.class, LoginTest.login(nas, "admin", "admin123")).setup();
        List<String> playing = playing(main.get());
        System.out.println("Playing: " + playing);
        // With no choice made, every camera of the NAS is chosen in its order; the first page
        // plays as many of them as the layout has tiles, each live from the NAS.
        int perPage = MultiViewSharedPreference.getInstance().getLayoutNum();
        int onPage = Math.min(perPage, nas.cameras().size());
        assertEquals(onPage, playing.size());
        for (int i = 0; i < onPage; i++) {
            JsonObject camera = nas.cameras().get(i).getAsJsonObject();
            String id = "&id=" + camera.get("id").getAsInt() + "&";
            assertTrue(camera.get("name") + " not playing: " + playing,
                    playing.stream().anyMatch(url -> url.contains(":" + nas.port() + "/") && url.contains(id)));
        }
    }

    /** The NAS stops answering while the older edit list asks for a camera's snapshot: the failed request is not made again and again. */
    @Test
    public void failedSnapshotOnEditListIsNotAskedAgainAndAgain() throws Exception {
        LoginTest.login(nas, "admin", "admin123");
        CamModel camera = new CamModel(9);
        camera.setStatus(CamDefine.LegacyCamStatus.NORMAL);
        MultiLiveviewModel.getInstance().setLiveviewCameraList(new ArrayList<>(List.of(camera)));
        int port = nas.port();
        nas.stop();
        AtomicInteger asked = new AtomicInteger();
        try (ServerSocket dropping = new ServerSocket(port)) {
            Thread drop = new Thread(() -> {
                try {
                    while (true) {
                        dropping.accept().close();
                        asked.incrementAndGet();
                    }
                } catch (IOException closed) {
                }
            });
            drop.setDaemon(true);
            drop.start();
            Robolectric.buildActivity(MultiLiveviewEditActivity.class).setup();
            ShellTest.settle();
            int first = asked.get();
            ShellTest.settle();
            System.out.println("Snapshot requests: " + first + ", then " + asked.get());
            assertTrue(first > 0);
            assertEquals(first, asked.get());
        }
    }

    /** The older multi-live-view screen, opened on the NAS's cameras once the main screen has listed them and gone to the back. */
    private ActivityController<MultiLiveviewActivity> multiLiveview() throws InterruptedException {
        main = Robolectric.buildActivity(MainActivity.class, LoginTest.login(nas, "admin", "admin123")).setup();
        ShellTest.settle();
        Intent open = new Intent(main.get(), MultiLiveviewActivity.class)
                .putExtra("liveview_cameras", new ArrayList<>(CameraDataManager.getInstance().getCameraList()));
        main.pause().stop().destroy();
        main = null;
        return Robolectric.buildActivity(MultiLiveviewActivity.class, open).setup();
    }

    /** A page past the chosen cameras (page 1 of three cameras in six cells) opens empty, and the screen still pauses. */
    @Test
    public void liveviewPageWithoutCamerasPauses() throws Exception {
        ActivityController<MultiLiveviewActivity> live = multiLiveview();
        live.get().getSupportFragmentManager().beginTransaction().add(LiveviewFragment.newInstance(1), "page 1").commitNow();
        live.pause().stop().destroy();
    }

    /** A camera that is no longer normal when the page refreshes its cells (as after the edit screen) leaves its cell with nothing to open on a tap. */
    @Test
    public void liveviewRefreshLeavesNoTapOnANonNormalCamerasCell() throws Exception {
        ActivityController<MultiLiveviewActivity> live = multiLiveview();
        LiveviewFragment page = null;
        for (androidx.fragment.app.Fragment f : live.get().getSupportFragmentManager().getFragments()) {
            if (f instanceof LiveviewFragment && f.getArguments().getInt("pos") == 0) page = (LiveviewFragment) f;
        }
        boolean six = MultiLiveviewModel.getInstance().getLayoutMode() == MultiLiveviewModel.LayoutMode.LAYOUT_3x2;
        View cell = page.getView().findViewById(six ? R.id.layout_six_0 : R.id.layout_four_0);
        assertTrue(cell.hasOnClickListeners());
        MultiLiveviewModel.getInstance().getLiveviewCameraList().stream().filter(CamModel::isSelected).findFirst().get()
                .setStatus(CamDefine.LegacyCamStatus.DISABLED);
        page.initView();
        assertFalse(cell.performClick());
        live.pause().stop().destroy();
    }

    /** A page paused while its camera-list poll is under way polls no more. */
    @Test
    public void liveviewPagePausedStopsPolling() throws Exception {
        ActivityController<MultiLiveviewActivity> live = multiLiveview();
        int before = (int) nas.calls().stream().filter("SYNO.SurveillanceStation.Camera List"::equals).count();
        // The playing page polls every 5 s: the first poll starts, and the page is paused under way.
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        live.pause();
        ShellTest.settle();
        int polled = (int) nas.calls().stream().filter("SYNO.SurveillanceStation.Camera List"::equals).count();
        assertTrue(polled > before);
        for (int i = 0; i < 4; i++) ShellTest.settle();
        assertEquals(polled, nas.calls().stream().filter("SYNO.SurveillanceStation.Camera List"::equals).count());
        live.stop().destroy();
    }
}
