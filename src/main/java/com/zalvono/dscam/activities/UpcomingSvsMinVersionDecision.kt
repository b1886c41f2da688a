package com.zalvono.dscam.activities

/**
 * Decision produced by [UpcomingSvsMinVersionNotice] describing whether the app should announce
 * an upcoming SVS minimum version, and if so why.
 */
internal sealed interface UpcomingSvsMinVersionDecision {
    /** Announce: remote value parsed cleanly and is strictly newer than the installed server. */
    data class Announce(val minVersionName: String) : UpcomingSvsMinVersionDecision

    /** Remote value parsed cleanly but the installed server already meets it. */
    data class ServerUpToDate(val minVersionName: String) : UpcomingSvsMinVersionDecision

    /**
     * Remote value parsed, but SVS package version prefs are missing (sentinel `-1`).
     */
    data class ServerVersionUnknown(val minVersionName: String) : UpcomingSvsMinVersionDecision

    /** Remote did advertise a value but it is not a valid `major.minor.small` version. */
    data class MalformedRemoteValue(val raw: String) : UpcomingSvsMinVersionDecision

    /** Remote value is empty or whitespace-only. */
    data object Disabled : UpcomingSvsMinVersionDecision
}
