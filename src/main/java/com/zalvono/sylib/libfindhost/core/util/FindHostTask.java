/*
 * Searches the local network for devices through native methods on a worker thread, while a second
 * thread polls the native result list once a second and passes it to the Callback. startTask
 * requires Wi-Fi and an address, clears any earlier run, prepares the interface details and starts
 * finderRunnable. That runnable initialises the native side, holds the multicast lock, starts the
 * listener and blocks in doUdpFindHost. shutdown stops both executors, releases the lock and
 * reports onFindTaskFinished while isWorking is set. isInterrupted is both the listener's stop
 * signal and the canceled flag that callback receives.
 */
package com.zalvono.sylib.libfindhost.core.util;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.util.Log;

import com.zalvono.sylib.libfindhost.core.data.model.FHostNetIF;
import com.zalvono.sylib.libfindhost.core.data.model.NASInfo;

import java.math.BigInteger;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * To search Nas device in LAN.
 */
public class FindHostTask {
    static {
        // Runs once when the class initialises; without the library every native call below fails.
        System.loadLibrary("findhost");
    }

    public interface Callback {

        /**
         * Called when the Find Host Task was done or stopped.
         *
         * @param isCanceled whether the task was interrupted.
         */
        void onFindTaskFinished(boolean isCanceled);

        /**
         * Called after the Find Host Task get information of devices on the network.
         *
         * @param nasList all Nas on the network.
         */
        void onUpdateFoundDevice(List<NASInfo> nasList);
    }

    private static final String TAG = FindHostTask.class.getSimpleName();
    /**
     * Static, so it is generated once per process and reused by every instance and run.
     */
    private static byte[] fakeMacAddr = null;
    private Callback mCallBack;
    private ExecutorService finderExecutor;
    private ExecutorService listenerExecutor;
    private final int mCallbackInterval = 1000;
    private WifiManager.MulticastLock mLock;
    private String wifiIpAddr = null;
    /**
     * Volatile because the caller, finder and listener threads all read it.
     */
    private volatile boolean isWorking = false;
    /**
     * Set true by finderRunnable once the native search has returned on its own.
     */
    private volatile boolean isSearchFinished = false;
    /**
     * Starts true so a listener cannot loop before finderRunnable clears it.
     */
    private boolean isInterrupted = true;
    private final Object mLockFinder = new Object();
    private final Object mLockListener = new Object();

    public FindHostTask(Context context, Callback callBack) {
        WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        // Only created here; it is acquired inside finderRunnable and released by wifiUnlock.
        mLock = wifi.createMulticastLock("FindHostLock");
        this.mCallBack = callBack;
    }

    public void startTask(Context context) {
        // A run in progress is left as is; a second start is ignored.
        if (isWorking()) {
            return;
        }

        // Clears executors left from an earlier run; with isWorking false it sends no callback.
        shutdown();

        wifiIpAddr = getWiFiIp(context);

        if (fakeMacAddr == null) {
            fakeMacAddr = generateFakeMacAddr();
        }

        // Without Wi-Fi or an address, errorStop sends one list update and then
        // onFindTaskFinished(true).
        if (isWifiEnabled(context) && wifiIpAddr != null) {
            startFinderService();
        } else {
            errorStop();
            Log.d(TAG, "No wifi stop...");
        }
    }


    /**
     * Stop all service
     */
    public void shutdown() {
        synchronized (mLockFinder) {
            if ((finderExecutor != null) && (finderExecutor.isTerminated() == false)) {
                // A search that returned on its own stays reported as not canceled; otherwise the
                // run is marked interrupted.
                if (!isSearchFinished)
                    isInterrupted = true;
                cancel();
                // Native cancel runs first, then shutdownNow interrupts the worker thread.
                finderExecutor.shutdownNow();
            }
            finderExecutor = null;
        }

        synchronized (mLockListener) {
            if ((listenerExecutor != null) && (listenerExecutor.isTerminated() == false)) {
                listenerExecutor.shutdownNow();
            }
            listenerExecutor = null;
        }

        // Guarded by isWorking, so shutdown on an idle task sends no callback.
        if (isWorking()) {
            if (mCallBack != null)
                mCallBack.onFindTaskFinished(isInterrupted);
        }

        wifiUnlock();
        isWorking = false;
        // Resets to the idle state, so the next startTask can begin a fresh run.
        isInterrupted = true;
    }

    /**
     * Check the current Find Host Task is working or not.
     */
    public boolean isWorking() {
        return isWorking;
    }

    /**
     * Give up and close the Find host service.
     */
    private void errorStop() {
        // Forces isWorking true so the shutdown call below reports onFindTaskFinished with
        // canceled true.
        isWorking = true;
        isInterrupted = true;
        updateList();
        shutdown();
    }

    private void updateList() {
        if (mCallBack == null)
            return;

        Object[] nasAry = getDSList();

        ArrayList<NASInfo> nasList = new ArrayList<>();
        for (Object object : nasAry) {
            // Null slots in the native array are skipped rather than passed to the callback.
            if (object != null) {
                nasList.add((NASInfo) object);
            }
        }

        mCallBack.onUpdateFoundDevice(nasList);
    }


    /**
     * Acquire the multicast lock.
     */
    private void wifiLock() {
        try {
            if (mLock != null) {
                mLock.acquire();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Release the multicast lock.
     * <p/>
     * You must call it when you no longer need to receive multicast packets.
     */
    private void wifiUnlock() {
        try {
            if (mLock != null && mLock.isHeld()) {
                mLock.release();
            }
        } catch (Exception e) {

        }
    }

    private Runnable listenerRunnable = () -> {
        try {
            while (true) {
                // The list is sent before the flag is checked, so the pass that sees isInterrupted
                // still delivers one update.
                updateList();
                if (isInterrupted)
                    break;

                // shutdownNow interrupts this sleep, which ends the loop through the
                // InterruptedException handler.
                Thread.sleep(mCallbackInterval);
            }
        } catch (InterruptedException e) {
            //task is interrupted.
        } catch (Exception e) {
            e.printStackTrace();
            errorStop();
            Log.d(TAG, "Can not listen port Stop");
        }
        Log.d(TAG, "FindHostListener stop...");
    };

    /**
     * To start a thread to find host services.
     */
    private Runnable finderRunnable = () -> {
        // Marks the run active and keeps the flag set until the native side and lock are ready.
        initBeforeTask();
        Log.d(TAG, "Task start...");
        init(getIface());
        wifiLock();
        // Cleared just before startListener, so the listener keeps polling until the flag is set
        // again.
        isInterrupted = false;
        startListener();
        doUdpFindHost();
        // Set before the shutdown below, so shutdown leaves isInterrupted false and the callback
        // reports a normal finish.
        isSearchFinished = true;
        updateList();
        Log.d(TAG, "Task stop...");
        wifiUnlock();
        // Called from the finder thread itself, ending the listener and sending the finished
        // callback.
        shutdown();
    };

    /**
     * Before Find Host process, we inits some variables.
     */
    private void initBeforeTask() {
        isWorking = true;
        isInterrupted = true;
    }

    private void startFinderService() {
        synchronized (mLockFinder) {
            isSearchFinished = false;
            isWorking = true;
            // A new executor per run; shutdown nulls the field afterwards.
            finderExecutor = Executors.newSingleThreadExecutor();
            finderExecutor.execute(finderRunnable);
        }
    }

    /**
     * To start a thread that reports the found devices periodically.
     */
    private void startListener() {
        synchronized (mLockListener) {
            listenerExecutor = Executors.newSingleThreadExecutor();
            listenerExecutor.execute(listenerRunnable);
        }
    }

    private FHostNetIF[] getIface() {
        if (wifiIpAddr != null) {
            // One interface entry that gives the native init the Wi-Fi address and the generated
            // MAC.
            FHostNetIF[] fhnifs = new FHostNetIF[1];
            fhnifs[0] = new FHostNetIF();
            fhnifs[0].name = "libfindhost";
            fhnifs[0].mac = fakeMacAddr;
            fhnifs[0].ip = wifiIpAddr;
            return fhnifs;
        }
        // Not reached from startTask, which only starts the finder when wifiIpAddr is non-null.
        return new FHostNetIF[0];
    }

    private boolean isWifiEnabled(Context context) {
        boolean isEnabled = false;
        Context appContext = context.getApplicationContext();
        if (appContext == null)
            return isEnabled;

        WifiManager wm = (WifiManager) appContext.getSystemService(Context.WIFI_SERVICE);

        if (wm != null)
            isEnabled = wm.isWifiEnabled();
        return isEnabled;
    }

    private String getWiFiIp(Context context) {
        Context appContext = context.getApplicationContext();
        if (appContext == null)
            return null;
        WifiManager wm = (WifiManager) appContext.getSystemService(Context.WIFI_SERVICE);
        if (wm == null)
            return null;
        int ipAddr = wm.getConnectionInfo().getIpAddress();
        // Reverses the int on little-endian hosts so the first octet becomes the high byte; an
        // address of 0 yields a one-byte array, getByAddress throws, and null is returned.
        byte[] addrb = BigInteger.valueOf(ByteOrder.nativeOrder().equals(
                ByteOrder.BIG_ENDIAN) ? ipAddr : Integer
                .reverseBytes(ipAddr)).toByteArray();
        InetAddress addr = null;
        try {
            addr = InetAddress.getByAddress(addrb);
        } catch (UnknownHostException e) {
            return null;
        }
        return addr.getHostAddress();
    }

    private byte[] generateFakeMacAddr() {
        byte prefix = (byte) 2;
        Random rand = new Random(System.currentTimeMillis());
        // The first byte is always 2 and the second and third are fixed; each of the last three is
        // random in 0 to 254, because nextInt(255) excludes 255.
        return new byte[]{prefix, '\021', '2',
                Integer.valueOf(rand.nextInt(255)).byteValue(),
                Integer.valueOf(rand.nextInt(255)).byteValue(),
                Integer.valueOf(rand.nextInt(255)).byteValue()};
    }

    /**
     * Runs on the finder thread; finderRunnable waits for it to return before marking the search
     * finished.
     */
    private native void doUdpFindHost();

    private native void init(FHostNetIF[] fhnifs);

    private native void cancel();

    private native Object[] getDSList();

}
