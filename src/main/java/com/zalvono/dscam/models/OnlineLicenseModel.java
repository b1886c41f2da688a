/*
 * Wraps one license as a swipe row: a regular row uses the license id, a section row takes a
 * negative id from a shared counter, and getKeyString shows a masked key.
 */
package com.zalvono.dscam.models;

import androidx.annotation.NonNull;

import com.zalvono.dscam.vos.svswebapi.license.LicenseVo;

public class OnlineLicenseModel extends SwipeModel<LicenseVo> {

    private static int sectionId = 0;

    static void resetSectionId() {
        OnlineLicenseModel.sectionId = 0;
    }

    public OnlineLicenseModel(@NonNull LicenseVo data, Boolean isSection) {
        super(data, isSection ? nextSectionId() : data.getId(), isSection);
    }

    private static int nextSectionId() {
        // Pre-decrement, so after a reset the ids run -1, -2, -3 and so on.
        return --sectionId;
    }

    public String getKeyString(){
            // Needs a key of at least 20 characters; e.g. "ABCDEFGHIJKLMNOPQRST" is shown as
            // "ABCDE - ***** - ***** - PQRST".
            return getData().getKey().substring(0, 5) + " - *****" + " - *****" + " - " + getData().getKey().substring(15, 20);
    }
}
