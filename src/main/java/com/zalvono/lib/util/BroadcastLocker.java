package com.zalvono.lib.util;

/**
 * A lock that keeps the device receiving broadcast or multicast packets while it is held.
 */
public interface BroadcastLocker {
    void acquire();

    void release();
}
