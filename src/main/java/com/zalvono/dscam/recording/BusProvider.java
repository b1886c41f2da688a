/*
 * Holds one process-wide Otto Bus and forwards post, register and unregister to it, so every
 * caller shares the same bus.
 */
package com.zalvono.dscam.recording;

import com.squareup.otto.Bus;

public class BusProvider {
    private static final Bus sBus = new Bus();

    public static Bus getInstance() {
        return sBus;
    }

    private BusProvider() {
    }

    public static void post(Object event) {
        sBus.post(event);
    }

    public static void register(Object object) {
        sBus.register(object);
    }

    public static void unregister(Object object) {
        sBus.unregister(object);
    }

}
