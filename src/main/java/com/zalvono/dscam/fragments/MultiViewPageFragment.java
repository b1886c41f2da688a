/*
 * Builds one page of a multi-camera grid. onCreate reads the page index and camera count from the
 * arguments, and onCreateView adds one MultiViewPlayerView per slot, each with id slot + 487.
 * onViewCreated and onConfigurationChanged then arrange those views into ConstraintLayout chains.
 * The row and column counts come from the "AxB" string for the camera count and are swapped by
 * orientation. mLayoutMap, keyed by slot index, is the state that the per-player methods look up.
 * setOnReadyListener must be called before onResume, and setPlayerControlPanel before
 * onCreateView, so that the listener and panel exist when they are used.
 */
package com.zalvono.dscam.fragments;

import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;

import com.google.common.primitives.Floats;
import com.google.common.primitives.Ints;
import com.zalvono.dscam.R;
import com.zalvono.dscam.models.CamModel;
import com.zalvono.dscam.utils.SynoPlayerUtils;
import com.zalvono.dscam.utils.SynoUtils;
import com.zalvono.dscam.views.MultiViewPlayerView;
import com.zalvono.dscam.views.PlayerControlPanel;
import com.zalvono.svs.synoplayer.SynoPlayer;
import com.zalvono.svslib.core.model.TimelineRecModel;
import com.zalvono.svslib.core.util.LogUtility;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

public class MultiViewPageFragment extends FragmentWithLifecycleLog {

    /**
     * Argument keys read back in onCreate. A missing page defaults to 0 and a missing camera count
     * to 6.
     */
    public static final String ARG_PAGE = "multiview page";
    public static final String ARG_CAMERA_PER_PAGE = "multiview camera per page";
    private static final String TAG = MultiViewPageFragment.class.getSimpleName();
    /**
     * Maps a camera count to "AxB". The first digit is the number of items across in portrait and
     * the number down in landscape. For 6 ("2x3"), portrait gives 2 across by 3 down and landscape
     * gives 3 across by 2 down.
     */
    private static final Map<Integer, String> layoutMap;
    /**
     * Added to a slot index to form the view id that ConstraintSet addresses, so slot 0 is 487 and
     * slot 5 is 492.
     */
    private static final int PLAYER_ITEM_ID_PREFIX = 487;

    static {
        Map<Integer, String> tmp = new HashMap<>();
        tmp.put(6, "2x3");
        tmp.put(4, "2x2");
        tmp.put(3, "1x3");
        tmp.put(2, "1x2");
        layoutMap = Collections.unmodifiableMap(tmp);
    }

    private int mPage;
    private int mCameraPerPage;
    /**
     * Orientation the grid was last arranged for, so a configuration change re-arranges only when
     * the orientation really differs.
     */
    private int mOrientation;
    /**
     * isPageVisible mirrors the last user-visible hint. isActive turns true after the first
     * onResume and gates listener calls from setUserVisibleHint.
     */
    private boolean isPageVisible = false;
    private boolean isActive = false;
    private PlayerControlPanel mPlayerControlPanel;

    /**
     * Slot index to player view, filled in order 0..mCameraPerPage-1, so values() iterates in slot
     * order.
     */
    private final LinkedHashMap<Integer, MultiViewPlayerView> mLayoutMap = new LinkedHashMap<>();
    protected ConstraintLayout mMainLayout;
    private MultiViewFragment.OnPageReadyListener mListener;

    public MultiViewPageFragment() {
        // Required empty public constructor
    }

    public static MultiViewPageFragment newInstance(int page, int cameraPerPage) {
        MultiViewPageFragment fragment = new MultiViewPageFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_PAGE, page);
        args.putInt(ARG_CAMERA_PER_PAGE, cameraPerPage);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mPage = getArguments().getInt(ARG_PAGE, 0);
            mCameraPerPage = getArguments().getInt(ARG_CAMERA_PER_PAGE, 6);
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_multiview_page, container, false);
        initView(v);
        // Must run after initView, because player items are added to mMainLayout.
        addPlayerItems(inflater);
        return v;
    }

    private void initView(View v) {
        mMainLayout = v.findViewById(R.id.layout_player_items);
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Stored before arrangeLayout, because getItemsPerRow and getItemsPerCol read it to choose
        // which digit is which.
        mOrientation = getResources().getConfiguration().orientation;
        arrangeLayout();
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Reads the resources' configuration rather than newConfig and compares it with the stored
        // orientation.
        int newOrientation = getResources().getConfiguration().orientation;
        if (mOrientation != newOrientation) {
            mOrientation = newOrientation;
            arrangeLayout();
        }
    }

    void updatePlayerMaskVisibility() {
        for (MultiViewPlayerView view : mLayoutMap.values()) {
            view.checkStatusToShowMask();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Called on every resume, so mListener must already be set.
        mListener.onPageReady(mPage, this);

        if (isPageVisible) {
            mListener.onPageVisible(mPage, this);
        }
        // Set after the notifications, so a visibility hint that arrives before the first resume
        // is only recorded here and reported by the check above.
        isActive = true;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        isPageVisible = isVisibleToUser;
        if (isActive) {
            if (isPageVisible) {
                mListener.onPageVisible(mPage, this);
            } else {
                mListener.onPageLeave(mPage, this);
            }
        }

    }

    private void addPlayerItems(LayoutInflater inflater) {
        for (int i = 0; i < mCameraPerPage; i++) {
            // Inflated without a parent. The layout params are supplied by addView instead.
            MultiViewPlayerView playerItem = (MultiViewPlayerView) inflater.inflate(R.layout.item_multiview, null);
            // Width and height 0 let the ConstraintLayout chains set each item's size.
            ConstraintLayout.LayoutParams lp = new ConstraintLayout.LayoutParams(0, 0);
            playerItem.setId(i + PLAYER_ITEM_ID_PREFIX);
            // Hands over whatever panel was set before onCreateView. A later setPlayerControlPanel
            // does not reach views that already exist.
            playerItem.setPlayerControlPanel(mPlayerControlPanel);
            mLayoutMap.put(i, playerItem);
            mMainLayout.addView(playerItem, lp);
        }
    }

    private void arrangeLayout() {
        // Returns when called before the view exists.
        if (mMainLayout == null)
            return;

        ConstraintSet constraints = new ConstraintSet();
        constraints.clone(mMainLayout);
        // clear ALL constraints of each player item
        for (int i = 0; i < mCameraPerPage; i++) {
            // Removes the chains from a previous orientation before the new ones are added.
            // Without this, old connections would mix with the new grid.
            constraints.clear(i + PLAYER_ITEM_ID_PREFIX);
        }

        // add vertical/horizontal chain constraints
        addLayoutConstraint(constraints);
        // add margin around each player item
        for (int i = 0; i < mCameraPerPage; i++) {
            // 1dp on every side of each item, which leaves a 2dp gap between neighbours.
            constraints.setMargin(i + PLAYER_ITEM_ID_PREFIX, ConstraintSet.TOP,
                    SynoUtils.convertDpToPixel(1));
            constraints.setMargin(i + PLAYER_ITEM_ID_PREFIX, ConstraintSet.START,
                    SynoUtils.convertDpToPixel(1));
            constraints.setMargin(i + PLAYER_ITEM_ID_PREFIX, ConstraintSet.END,
                    SynoUtils.convertDpToPixel(1));
            constraints.setMargin(i + PLAYER_ITEM_ID_PREFIX, ConstraintSet.BOTTOM,
                    SynoUtils.convertDpToPixel(1));

        }
        constraints.applyTo(mMainLayout);
    }

    private void addLayoutConstraint(ConstraintSet constraints) {
        // Portrait with 6 cameras gives itemsPerRow 2 and itemsPerCol 3. The first loop builds 3
        // horizontal chains of 2 items, and the second builds 2 vertical chains of 3 items.
        int itemsPerRow = getItemsPerRow();
        int itemsPerCol = getItemsPerCol();
        int id = 0;
        for (int i = 0; i < itemsPerCol; i++) {
            List<Integer> columnIdList = new ArrayList<>();
            List<Float> columnWeightList = new ArrayList<>();
            for (int j = 0; j < itemsPerRow; j++) {
                // Slots are numbered down each column. With 3 per column, horizontal row i holds
                // slot offsets i and i + 3, so row 0 is 0 and 3.
                id = i + PLAYER_ITEM_ID_PREFIX + j * itemsPerCol;
                columnIdList.add(id);
                columnWeightList.add((float) 1);
            }
            // A chain needs at least two ids. A lone item is instead pinned to both parent sides,
            // which centres it across the full width.
            if (columnIdList.size() >= 2) {
                constraints.createHorizontalChain(ConstraintSet.PARENT_ID, ConstraintSet.LEFT,
                        ConstraintSet.PARENT_ID, ConstraintSet.RIGHT,
                        Ints.toArray(columnIdList), Floats.toArray(columnWeightList),
                        ConstraintSet.CHAIN_SPREAD);
            } else if (columnIdList.size() == 1) {
                constraints.connect(columnIdList.get(0), ConstraintSet.LEFT,
                        ConstraintSet.PARENT_ID, ConstraintSet.LEFT);
                constraints.connect(columnIdList.get(0), ConstraintSet.RIGHT,
                        ConstraintSet.PARENT_ID, ConstraintSet.RIGHT);
            }
        }
        for (int i = 0; i < itemsPerRow; i++) {
            List<Integer> rowIdList = new ArrayList<>();
            List<Float> rowWeightList = new ArrayList<>();
            for (int j = 0; j < itemsPerCol; j++) {
                // Vertical chain i holds consecutive offsets. With 3 per column, column 1 is 3, 4
                // and 5 from top to bottom.
                id = itemsPerCol * i + PLAYER_ITEM_ID_PREFIX + j;
                rowIdList.add(id);
                rowWeightList.add((float) 1);
            }
            if (rowIdList.size() >= 2) {
                constraints.createVerticalChain(ConstraintSet.PARENT_ID, ConstraintSet.TOP,
                        ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM,
                        Ints.toArray(rowIdList), Floats.toArray(rowWeightList),
                        ConstraintSet.CHAIN_SPREAD);
            } else if (rowIdList.size() == 1) {
                // A single item in a column is pinned to the parent top and bottom, so it fills
                // the height, as with 3 cameras in landscape ("1x3").
                constraints.connect(rowIdList.get(0), ConstraintSet.TOP,
                        ConstraintSet.PARENT_ID, ConstraintSet.TOP);
                constraints.connect(rowIdList.get(0), ConstraintSet.BOTTOM,
                        ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM);
            }
        }
    }

    private int getItemsPerRow() {
        // Portrait reads the first digit and landscape the second. For "1x3", portrait gives 1 per
        // row, so the items stack vertically.
        String layout = layoutMap.get(mCameraPerPage);
        return mOrientation == Configuration.ORIENTATION_PORTRAIT ?
                parseStringFrontNum(layout) : parseStringBackNum(layout);
    }

    private int getItemsPerCol() {
        String layout = layoutMap.get(mCameraPerPage);
        return mOrientation == Configuration.ORIENTATION_PORTRAIT ?
                parseStringBackNum(layout) : parseStringFrontNum(layout);
    }

    public void setOnReadyListener(MultiViewFragment.OnPageReadyListener listener) {
        mListener = listener;
    }

    public void setCamName(int index, CamModel camModel) {
        // This and the setters that follow ignore an index with no slot.
        MultiViewPlayerView playerView = mLayoutMap.get(index);
        if (playerView != null)
            playerView.setCamNameByCamModel(camModel);
    }

    public void updateRecIcon(int playerIndex, CamModel camModel) {
        MultiViewPlayerView playerView = mLayoutMap.get(playerIndex);
        if (playerView != null)
            playerView.showHideRecIconByCamModel(camModel);
    }

    public void setPlayerStatus(int playerIndex, SynoPlayerUtils.PlayerStatus status) {
        MultiViewPlayerView playerView = mLayoutMap.get(playerIndex);
        if (playerView != null)
            playerView.setPlayerStatus(status);
    }

    public void setPlayerStatusText(int playerIndex, String text) {
        MultiViewPlayerView playerView = mLayoutMap.get(playerIndex);
        if (playerView != null)
            playerView.setPlayerStatusText(text);
    }

    public void setInfoBarVisibility(boolean isVisible) {
        for (MultiViewPlayerView view : mLayoutMap.values()) {
            view.setInfoBarVisibility(isVisible);
        }
    }

    public boolean isAnyViewLoading() {
        // Checks slots 0..mCameraPerPage-1 in order, which are all present after addPlayerItems,
        // and stops at the first view showing its loading icon.
        for (int i = 0; i < mCameraPerPage; i++) {
            MultiViewPlayerView playerView = mLayoutMap.get(i);
            if (playerView.isShowingLoadingIcon())
                return true;
        }
        return false;
    }

    public void setPlayerControlPanel(PlayerControlPanel panel) {
        mPlayerControlPanel = panel;
    }

    public boolean isSynoPlayerExist(int index) {
        // A negative index, a missing slot or a view without a player all yield false.
        if (index < 0)
            return false;
        MultiViewPlayerView playerView = mLayoutMap.get(index);
        return playerView != null && playerView.getSynoPlayer() != null;
    }

    public void setPlayer(int playerIndex, SynoPlayer player, Function2<SynoPlayer, SynoPlayer.PlayerStatus, Unit> listener,
                          boolean blClearStatus) {
        // Unknown slots are ignored. Otherwise the view's removePlayer is called first whenever
        // isPlayerAdded reports false for this player, and then setPlayer runs.
        MultiViewPlayerView playerView = mLayoutMap.get(playerIndex);
        if (playerView == null)
            return;

        if (!playerView.isPlayerAdded(player))
            playerView.removePlayer(player);

        playerView.setPlayer(player, listener, blClearStatus);
    }

    public void setPlayerClickListener(int playerIndex, View.OnClickListener clickListener) {
        MultiViewPlayerView playerView = mLayoutMap.get(playerIndex);
        if (playerView != null)
            playerView.setOnClickListener(clickListener);
    }

    public void removePlayer(int playerIndex, SynoPlayer player) {
        MultiViewPlayerView playerView = mLayoutMap.get(playerIndex);
        if (playerView != null)
            playerView.removePlayer(player);
    }

    public void setPlayerMask(int playerIndex, Bitmap mask) {
        // This and the accessors below expect playerIndex to be an existing slot, from 0 to
        // mCameraPerPage - 1, because the lookup result is used directly.
        mLayoutMap.get(playerIndex).setPlayerMask(mask);
    }

    public void playerMaskWithCurrentScreen(int playerIndex) {
        mLayoutMap.get(playerIndex).playerMaskWithCurrentScreen();
    }

    public void setLoading(int playerIndex, boolean blLoading) {
        mLayoutMap.get(playerIndex).setLoading(blLoading);
    }

    public void setNextTimelineRec(int playerIndex, TimelineRecModel nextTimelineRecModel) {
        mLayoutMap.get(playerIndex).setNextTimelineRec(nextTimelineRecModel);
    }

    public TimelineRecModel getNextTimelineRec(int playerIndex) {
        return mLayoutMap.get(playerIndex).getNextTimelineRec();
    }

    public void playFirstAvailablePlayerInPage(boolean forceFirst) {

        // Does nothing but log while the page is not the visible one.
        if (!isPageVisible) {
            LogUtility.e(getTagName(), "Page is not visible!");
            return;
        }

        if (forceFirst) {
            // Clicks slot 0, which fires the listener given to setPlayerClickListener. If slot 0
            // is missing, nothing is clicked, because the search branch is not taken.
            MultiViewPlayerView playerView = mLayoutMap.get(0);
            if (playerView != null) {
                playerView.performClick();
                return;
            }
        } else {
            // Clicks the lowest slot whose player is currently playing. If none is playing,
            // nothing happens.
            for (int i = 0; i < mCameraPerPage; i++) {
                MultiViewPlayerView view = mLayoutMap.get(i);
                if (view == null)
                    continue;
                if (view.getSynoPlayer() != null && view.getSynoPlayer().isPlaying()) {
                    view.performClick();
                    return;
                }
            }
        }
    }

    /**
     * Returns the digit at index 0 when it is positive, so "2x3" gives 2. An empty string or a
     * non-digit (getNumericValue returns -1 or 0) gives 1.
     */
    private static int parseStringFrontNum(String s) {
        int front = 1;
        if (s.length() < 1)
            return front;

        int firstChar = Character.getNumericValue(s.charAt(0));
        if (firstChar > 0)
            return firstChar;

        return front;
    }

    /**
     * Returns the digit at index 2 when it is positive, so "2x3" gives 3. Strings shorter than
     * three characters, or a non-positive value, give 1.
     */
    private static int parseStringBackNum(String s) {
        int back = 1;
        if (s.length() < 3)
            return back;

        int thirdChar = Character.getNumericValue(s.charAt(2));
        if (thirdChar > 0)
            return thirdChar;

        return back;
    }
}
