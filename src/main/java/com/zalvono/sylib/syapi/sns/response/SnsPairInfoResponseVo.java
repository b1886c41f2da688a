package com.zalvono.sylib.syapi.sns.response;

import com.google.gson.annotations.SerializedName;

/**
 * The reply to a pair info request: the notification packages (event categories) this device is
 * paired for.
 */
public class SnsPairInfoResponseVo extends SnsResponseVo {
    @SerializedName("event_category")
    private String[] eventCategories;

    public boolean hasEventCategory(String category) {
        if (eventCategories != null) {
            for (String paired : eventCategories) {
                if (paired.equals(category)) {
                    return true;
                }
            }
        }
        return false;
    }
}
