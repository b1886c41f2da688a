/*
 * Loads the player's native libraries and prepares its Qt audio plugin before the player is set
 * up. init loads each library named in two string-array resources, then playerlib, then copies the
 * audio plugin into the cache. Only after these steps does it pass libraryPath to
 * SynoPlayerWrapper.init. Library load failures are logged and skipped, so one missing library
 * does not stop the remaining steps.
 */
package com.zalvono.svs.synoplayer;

import android.content.Context;

import com.zalvono.svslib.core.util.LogUtility;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;

public class JavaNatives {
    static private final String TAG = JavaNatives.class.getSimpleName();

    static public void init(Context context, final String libraryPath) {
        // The resource arrays are loaded before playerlib, and all of the loading and the plugin
        // copy finish before the wrapper's native init runs.
        load(context, R.array.qt_libs);
        load(context, R.array.bundled_libs);
        load("playerlib");
        copyQTPluginLibs(context);
        SynoPlayerWrapper.init(libraryPath);
    }

    private static void copyFile(String inFileStr, String outFileStr) throws IOException {
        File inFile = new File(inFileStr);
        File outFile = new File(outFileStr);
        if(!outFile.exists()) {
            // FileOutputStream truncates an existing file, so the copy always replaces the earlier
            // contents.
            outFile.createNewFile();
        }
        FileChannel inChannel = null, outChannel = null;
        try {
            inChannel = new FileInputStream(inFile).getChannel();
            outChannel = new FileOutputStream(outFile).getChannel();
            // The whole input is copied from position 0 of the output, using the input size read
            // once.
            outChannel.transferFrom(inChannel, 0, inChannel.size());
        } finally {
            // A failure while closing is printed and not thrown, so it does not hide a copy error.
            try {
                if(inChannel != null)
                    inChannel.close();
                if(outChannel != null)
                    outChannel.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private static void copyQTPluginLibs(Context context) {
        // The audio plugin from the app's native library directory is placed under cache/audio as
        // libqtaudio.so.
        String inLibStr = context.getApplicationInfo().nativeLibraryDir + "/libplugins_audio_libqtaudio_opensles.so";
        LogUtility.d(TAG, "App library path: " + context.getApplicationInfo().nativeLibraryDir);
        String outLibStr = context.getCacheDir().getPath() + "/audio/libqtaudio.so";
        LogUtility.d(TAG, "App cache path: " + context.getCacheDir().getPath());
        File outLibDir = new File(context.getCacheDir().getPath(), "audio");
        // The result of mkdir is ignored, so a directory that already exists is fine. A failed
        // copy is logged and not rethrown, so init goes on.
        outLibDir.mkdir();
        try {
            copyFile(inLibStr, outLibStr);
        } catch (IOException e) {
            LogUtility.e(TAG, "Failed to copy library file: " + inLibStr, e);
        }
    }

    static void load(Context context, int id) {
        String[] strArray = context.getResources().getStringArray(id);
        for (String s : strArray) {
            // Each entry is reduced to the bare name that System.loadLibrary expects. For example,
            // "x/libfoo.so" loses its path, then its leading "lib", then ".so", and becomes "foo".
            if (s.indexOf('/') > -1) {
                s = s.substring(s.lastIndexOf('/') + 1);
            }
            if (s.indexOf("lib") == 0) {
                s = s.substring(3);
            }
            if (s.endsWith(".so")) {
                s = s.substring(0, s.length() - 3);
            }
            LogUtility.d(TAG, "loading " + s);
            try {
                System.loadLibrary(s);
                LogUtility.d(TAG, "Successfully loaded " + s);
            } catch (Throwable t) {
                LogUtility.d(TAG, "failed to load " + s + " " + t);
                t.printStackTrace();
            }
        }
    }

    static void load(String s) {
        LogUtility.d(TAG, "loading " + s);
        try {
            System.loadLibrary(s);
            LogUtility.d(TAG, "Successfully loaded " + s);
        } catch (Throwable ignore) {
            LogUtility.d(TAG, "failed to load " + s + " " + ignore);
            ignore.printStackTrace();
        }
    }
}
