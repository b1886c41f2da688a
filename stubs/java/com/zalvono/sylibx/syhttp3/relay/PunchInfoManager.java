package com.zalvono.sylibx.syhttp3.relay;

/**
 * Stand-in for the relay library's hole-punching bookkeeping. Hole punching needs the outside relay
 * servers (see RelayService), so no punch is ever started on this machine and stop has none to end.
 */
public class PunchInfoManager {

    public static final Companion Companion = new Companion();

    private static final PunchInfoManager sInstance = new PunchInfoManager();

    private PunchInfoManager() {
    }

    public void stop(String serverID, String serviceID, int port) {
    }

    /** Holds the single instance, reached as PunchInfoManager.Companion.getInstance(). */
    public static final class Companion {
        private Companion() {
        }

        public PunchInfoManager getInstance() {
            return sInstance;
        }
    }
}
