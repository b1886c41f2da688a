package com.zalvono.lib.manager;

import java.io.File;

/**
 * Stand-in for the maker's older library's profile manager (in no file here): the temporary
 * profile files it kept under the app's files directory ("profile_tmp"), which the older login
 * screen clears when it opens.
 */
public class ProfileManager {
    private final File mDir;

    public ProfileManager(File filesDir) {
        mDir = new File(filesDir, "profile_tmp");
    }

    public void clearFiles() {
        File[] files = mDir.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            file.delete();
        }
    }
}
