/*
 * Holds the default stream settings for each camera model. SynoCamSteamInfo gives shared encoding
 * defaults, and each small subclass overrides only the stream number, the resolution and sometimes
 * the fps. Three of these make up a SynocamStreamProfile, with high, balance and low quality
 * levels. SynoCamDefaultCap maps each model entry to its profile. toMap turns a single stream into
 * the key-value form.
 */
package com.zalvono.dscam.synocam

object SynoCamCap {
    /**
     * Subclasses must supply streamNumber and resolution. Every other value falls back to these
     * defaults unless overridden, so BC500DefaultStream1 ends up with 30 fps, cbr 1024, vbr 4 and
     * avgBitrate 1000.
     */
    abstract class SynoCamSteamInfo {
        abstract val streamNumber: Int
        abstract val resolution: String
        open val fps = 30
        open val cbr = 1024
        open val vbr = 4
        open val bitrateControl = 1
        open val smartBitrateControl = 0
        open val avgBitrate = 1000

        /**
         * vbr is the only value turned into a String. For example, BC500DefaultStream2 maps to vbr
         * "4" next to a numeric fps 15 and cbr 1024.
         */
        fun toMap(): Map<String, Any> {
            return mapOf(
                "stmNo" to streamNumber,
                "reso" to resolution,
                "fps" to fps,
                "bitrateCtrl" to bitrateControl,
                "smartBitrateCtrl" to smartBitrateControl,
                "vbr" to vbr.toString(),
                "cbr" to cbr,
                "avgBitrate" to avgBitrate
            )
        }
    }

    /**
     * Sets every value to zero, including the shared defaults, and uses an empty resolution. It
     * fills all three levels of the UNKNOWN profile.
     */
    class EmptySynoCamSteamInfo : SynoCamSteamInfo() {
        override val streamNumber = 0
        override val resolution = ""
        override val fps = 0
        override val cbr = 0
        override val vbr = 0
        override val bitrateControl = 0
        override val smartBitrateControl = 0
        override val avgBitrate = 0
    }

    class BC500DefaultStream1 : SynoCamSteamInfo() {
        override val streamNumber = 1
        override val resolution = "2880x1620"
    }

    class CC400WDefaultStream1 : SynoCamSteamInfo() {
        override val streamNumber = 1
        override val resolution = "2560x1440"
    }

    class FC600DefaultStream1 : SynoCamSteamInfo() {
        override val streamNumber = 1
        override val resolution = "2560x2560"
    }

    class FC600DefaultStream2 : SynoCamSteamInfo() {
        override val streamNumber = 2
        override val resolution = "1280x1280"
    }

    class BC800ZDefaultStream1 : SynoCamSteamInfo() {
        override val streamNumber = 1
        override val resolution = "3840x2160"
    }

    /**
     * Changes only the fps, to 15, and keeps the other defaults. The CC400W profile also uses it
     * for its balance and low levels.
     */
    class BC500DefaultStream2 : SynoCamSteamInfo() {
        override val streamNumber = 2
        override val resolution = "1920x1080"
        override val fps = 15
    }

    class BC800ZDefaultStream2 : SynoCamSteamInfo() {
        override val streamNumber = 2
        override val resolution = "1920x1080"
        override val fps = 15
    }

    /**
     * Each profile is built once when the object is initialized. Balance and low are separate
     * instances of the same class, so their values are equal.
     */
    private val EmptySynoCamStreamProfile = SynocamStreamProfile(EmptySynoCamSteamInfo(), EmptySynoCamSteamInfo(), EmptySynoCamSteamInfo())
    private val BC500StreamProfile = SynocamStreamProfile(BC500DefaultStream1(), BC500DefaultStream2(), BC500DefaultStream2())
    /**
     * CC400W pairs its own 2560x1440 main stream with BC500's 1920x1080, 15 fps stream.
     */
    private val CC400WStreamProfile = SynocamStreamProfile(CC400WDefaultStream1(), BC500DefaultStream2(), BC500DefaultStream2())
    private val FC600StreamProfile = SynocamStreamProfile(FC600DefaultStream1(), FC600DefaultStream2(), FC600DefaultStream2())
    private val BC800ZStreamProfile = SynocamStreamProfile(BC800ZDefaultStream1(), BC800ZDefaultStream2(), BC800ZDefaultStream2())

    /**
     * UNKNOWN carries the all-zero profile. Each of the other entries gets the profile built for
     * its model.
     */
    @Suppress("EnumEntryName")
    enum class SynoCamDefaultCap(val streamProfile: SynocamStreamProfile) {
        UNKNOWN(EmptySynoCamStreamProfile),
        BC500(BC500StreamProfile),
        CC400W(CC400WStreamProfile),
        FC600(FC600StreamProfile),
        BC800Z(BC800ZStreamProfile);

        // Returns a non-empty value only for FC600. Every other entry, including UNKNOWN, gets an
        // empty string.
        fun getFov() : String {
            if (this == FC600) {
                return "1O+1O"
            }
            return ""
        }
    }

    /**
     * For every model, high is stream 1 and balance and low are stream 2. UNKNOWN is the exception
     * and uses stream 0 at all three levels.
     */
    class SynocamStreamProfile(val high: SynoCamSteamInfo, val balance: SynoCamSteamInfo, val low: SynoCamSteamInfo)
}
