package com.zalvono.dscam.activities

import com.zalvono.dscam.utils.FirebaseManagerInterface
import com.zalvono.svslib.core.util.SVSPkgVersionUtils
import com.zalvono.svslib.core.util.SVSPrefUtils

/**
 * Pure decision logic for the "upcoming SVS minimum version" announcement.
 *
 * Reads the raw remote value from [FirebaseManagerInterface] and the local SVS package version
 * from [SVSPrefUtils], then returns a typed decision the UI can act on.
 */
internal class UpcomingSvsMinVersionNotice(
    private val firebaseManager: FirebaseManagerInterface,
) {
    fun decide(): UpcomingSvsMinVersionDecision {
        val raw = firebaseManager.getUpcomingSvsMinVersion()
        val trimmed = raw.trim()
        if (trimmed.isEmpty()) return UpcomingSvsMinVersionDecision.Disabled

        val parts = trimmed.split('.')
        // Non-numeric or negative parts become null, so "9.0", "9.0.x" and "9.-1.0" are all
        // malformed.
        val parsed = parts.map { it.toIntOrNull()?.takeIf { n -> n >= 0 } }
        if (parsed.size != 3 || parsed.any { it == null }) {
            // Carries the untrimmed raw value.
            return UpcomingSvsMinVersionDecision.MalformedRemoteValue(raw)
        }

        val major = parsed[0]!!
        val minor = parsed[1]!!
        val small = parsed[2]!!
        // Rebuilt from the parsed ints, so " 09.0.1 " displays as "9.0.1".
        val displayName = "$major.$minor.$small"

        val svsMajor = SVSPrefUtils.getSVSPkgBuildMajor()
        val svsMinor = SVSPrefUtils.getSVSPkgBuildMinor()
        val svsSmall = SVSPrefUtils.getSVSPkgBuildSmall()
        // -1 marks missing prefs; checked first so the version comparison never runs against an
        // unknown server.
        if (svsMajor == -1 || svsMinor == -1 || svsSmall == -1) {
            return UpcomingSvsMinVersionDecision.ServerVersionUnknown(displayName)
        }

        val atLeastMet = SVSPkgVersionUtils.isSVSVersionAtLeast(major, minor, small)
        return if (atLeastMet) {
            UpcomingSvsMinVersionDecision.ServerUpToDate(displayName)
        } else {
            UpcomingSvsMinVersionDecision.Announce(displayName)
        }
    }
}
