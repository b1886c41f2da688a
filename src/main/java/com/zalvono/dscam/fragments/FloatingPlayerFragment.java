/*
 * Keeps one static FloatingPlayerFragment that hosts a FloatingPlayer view in
 * floating_player_container. The show helpers add the fragment on the first call, and on later
 * calls only maximize the player already shown. The retained fragment hands its SynoPlayer to the
 * inflated player. It also ties the player's resume and pause, the keep-screen-on flag and a home
 * mode listener to its own lifecycle. A static bottom offset is shared with the player.
 */
package com.zalvono.dscam.fragments;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.zalvono.dscam.R;
import com.zalvono.dscam.SynoPlayerLib.SynoPlayer;
import com.zalvono.dscam.activities.MainActivity;
import com.zalvono.dscam.homemode.HomeModeManager;
import com.zalvono.dscam.utils.FirebaseManager;
import com.zalvono.dscam.views.FloatingPlayer;

public class FloatingPlayerFragment extends Fragment {
    private FloatingPlayer mFloatingPlayer;
    private static FloatingPlayerFragment instance;
    private SynoPlayer mSynoPlayer;
    private HomeModeManager.HomeModeDataChangedListener mCallbackListener = null;

    private static int mBottomOffset;

    /**
     * Double-checked creation under the class lock; when the instance is already set, it is
     * returned and no second fragment is built.
     */
    private static FloatingPlayerFragment newInstance() {
        if (instance == null) {
            synchronized (FloatingPlayerFragment.class) {
                if (instance == null) {
                    instance = new FloatingPlayerFragment();
                }
            }
        }

        return instance;
    }

    public static FloatingPlayerFragment getInstance() {
        return instance;
    }

    /** Shows the floating player in manager when none is shown yet, and returns it. */
    public static FloatingPlayerFragment getInstance(FragmentManager manager) {
        showFloatingPlayer(manager);
        return instance;
    }

    public static void showFloatingPlayer(FragmentManager manager, SynoPlayer player) {
        if (instance == null) {
            // The player is stored before the add because onCreateView passes mSynoPlayer to
            // FloatingPlayer.init.
            instance = newInstance();
            instance.setSynoPlayer(player);
            // commitAllowingStateLoss lets the add go through even after the activity has saved
            // its state. executePendingTransactions runs it now rather than later, so the fragment
            // is in place when this returns.
            manager.beginTransaction().add(R.id.floating_player_container, instance, "floating_player").commitAllowingStateLoss();
            manager.executePendingTransactions();
        } else {
            // When a fragment is already shown, the player argument is ignored and the existing
            // player is only maximized.
            instance.getPlayer().maximize();
        }
    }

    /**
     * Same as the other overload but sets no SynoPlayer, so init receives whatever mSynoPlayer
     * holds, which is null for a new fragment.
     */
    public static void showFloatingPlayer(FragmentManager manager) {
        if (instance == null) {
            instance = newInstance();
            manager.beginTransaction().add(R.id.floating_player_container, instance, "floating_player").commitAllowingStateLoss();
            manager.executePendingTransactions();
        } else {
            instance.getPlayer().maximize();
        }
    }

    /**
     * Only forgets the static reference; the fragment stays in its FragmentManager.
     */
    public static void removeInstance() {
        instance = null;
    }

    public static void removeFloatingPlayer() {
        if (instance != null && instance.isVisible()) {
            instance.getPlayer().removeFloatingPlayerFragment();
        }
    }

    public static void setBottomOffset(int bottomOffset) {
        mBottomOffset  = bottomOffset;
        if (instance != null) {
            // Moves the current player to the new offset; with no fragment, the value is just
            // stored for getBottomOffset.
            instance.getPlayer().shift();
        }
    }

    public static int getBottomOffset() {
        return mBottomOffset;
    }

    public void setSynoPlayer(SynoPlayer synoPlayer) {
        mSynoPlayer = synoPlayer;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retained so the same instance and its mSynoPlayer survive activity recreation, matching
        // the static reference.
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mFloatingPlayer = (FloatingPlayer) inflater.inflate(R.layout.floating_player, container, false);
        mFloatingPlayer.init(this, mSynoPlayer);
        ((MainActivity) getActivity()).updateStatusBarStyle(true);
        return mFloatingPlayer;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registered here and removed in onPause. getRefreshDataCallback returns the same cached
        // object, so the remove matches the add.
        HomeModeManager.getInstance().addStatusChangedListener(getRefreshDataCallback());
        FirebaseManager.INSTANCE.setCurrentScreen(getActivity(), this.getClass().getSimpleName());
        mFloatingPlayer.resume();
        getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        mFloatingPlayer.requestLayout();
    }


    @Override
    public void onPause() {
        super.onPause();

        // Playback keeps running only when the player is both in multi-view mode and ready to
        // close. In every other case it is paused and its audio focus updated.
        if (!mFloatingPlayer.isMultiViewMode() || !mFloatingPlayer.isReadyToClose()) {
            mFloatingPlayer.pause();
            mFloatingPlayer.updateAudioFocus(true);
        }
        getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Two-way audio and the timeline query stop on every pause, whichever branch ran above.
        mFloatingPlayer.disableTwowayAudio();
        mFloatingPlayer.stopTimelineQuery();
        HomeModeManager.getInstance().removeStatusChangedListener(getRefreshDataCallback());
    }

    @Override
    public void onDestroyView() {
        // In multi-view mode the SynoPlayer's background thread is left running.
        if (!mFloatingPlayer.isMultiViewMode()) {
            mFloatingPlayer.getSynoPlayer().stopBGThread();
        }
        super.onDestroyView();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case FloatingPlayer.REQUEST_MIC_PERMISSION_CODE:
                // An empty result array, as when the request is cancelled, does nothing; only the
                // first permission's result is checked.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Permission Granted
                    mFloatingPlayer.onRequestAudioPermissionDone();
                }
                break;
        }
    }

    public FloatingPlayer getPlayer() {
        return mFloatingPlayer;
    }

    public HomeModeManager.HomeModeDataChangedListener getRefreshDataCallback() {
        // Created once and cached, so each add and remove in onResume and onPause uses the same
        // listener object.
        if (mCallbackListener == null) {
            mCallbackListener = () -> {
                if (mFloatingPlayer.isCameraMode()) {
                    mFloatingPlayer.resume();
                }
            };
        }
        return mCallbackListener;
    }
}
