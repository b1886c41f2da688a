/*
 * Gives models a shared way to attach and detach listeners on the single bus returned by
 * BusProvider.getInstance().
 */
package com.zalvono.dscam.models;

import com.zalvono.dscam.recording.BusProvider;
import com.zalvono.svslib.core.define.TagName;

public abstract class BasicModel implements TagName{
    public void addListener(Object listener) {
        BusProvider.getInstance().register(listener);
    }

    public void removeListener(Object listener) {
        // Any IllegalArgumentException from unregister is caught and ignored, so callers can
        // remove a listener without first checking whether it was registered.
        try {
            BusProvider.getInstance().unregister(listener);
        } catch (IllegalArgumentException e) {
        }
    }
}
