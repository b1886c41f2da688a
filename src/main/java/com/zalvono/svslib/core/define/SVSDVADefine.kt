/*
 * Holds the enums that describe video analytics settings: region type, analysis type, record mode,
 * object direction and SmartTag category. Region and analysis types, and record mode, convert from
 * integers through Common.getEnum, and the last two add a start offset so their values do not
 * equal their ordinals. Direction and SmartTag use bit masks instead: each constant's mask comes
 * from SVSUtils.getBitMasks, and isEnable tests a packed integer against that mask.
 */
package com.zalvono.svslib.core.define

import com.zalvono.svslib.core.util.Common
import com.zalvono.svslib.core.util.SVSUtils

class SVSDVADefine {
    // Region type
    enum class DVARegionType {
        INCLUDE,
        EXCLUDE;

        companion object {
            fun get(source: Int): DVARegionType {
                return Common.getEnum(source, INCLUDE)
            }
        }
    }

    // Analyze type
    enum class DVAAnalyzeType {
        ANALYZE_NONE,

        OBJECT_TRACKING,
        MOTION_DETECTION,
        NON_IDLE_ZONE,
        PEOPLE_COUNTING_WALL_MOUNT,
        FOREIGN_OBJECT,
        MISSING_OBJECT,
        PEOPLE_COUNTING_CEILING_MOUNT,
        OBJECT_DETECTION,
        VIRTUAL_FENCE,
        CAR_COUNTING,
        ANALYZE_NUM;

        /**
         * The value is ordinal minus one, so ANALYZE_NONE is -1, OBJECT_TRACKING is 0,
         * CAR_COUNTING is 9 and ANALYZE_NUM is 10; get passes the same offset so it can convert
         * back.
         */
        val value: Int
            get() = ordinal + valueStartAt

        companion object {
            private const val valueStartAt = -1
            fun get(source: Int): DVAAnalyzeType {
                return Common.getEnum(source, ANALYZE_NONE, valueStartAt)
            }
        }
    }

    // Target trigger type
    enum class DVATargetRecordSetting {
        RECORD_ALL,
        RECORD_BY_RULES;

        /**
         * With an offset of 1, RECORD_ALL is 1 and RECORD_BY_RULES is 2, and 0 belongs to neither
         * constant.
         */
        val value: Int
            get() = ordinal + valueStartAt

        companion object {
            private const val valueStartAt = 1
            fun get(source: Int): DVATargetRecordSetting {
                return Common.getEnum(source, RECORD_ALL, valueStartAt)
            }
        }
    }

    // Object direction
    enum class DVAObjectDirection {
        DIRECTION_NONE,
        DIRECTION_IN,
        DIRECTION_OUT;

        val mask: Int
            get() = getMaskArgs(this)

        /**
         * Kotlin's infix and binds tighter than !=, so this reads (value and mask) != 0. It is
         * true when the packed value shares any bit with this constant's mask, and the mask is
         * computed again on each call.
         */
        fun isEnable(value: Int): Boolean {
            return value and mask != 0
        }

        companion object {
            private const val bitMaskStartAt = 1
            /**
             * The vararg form and the List form below give the same mask for the same constants,
             * so a single constant or a whole set can be packed.
             */
            fun getMaskArgs(vararg args: DVAObjectDirection): Int {
                return SVSUtils.getBitMasks(bitMaskStartAt, *args)
            }

            fun getMask(args: List<DVAObjectDirection>): Int {
                return SVSUtils.getBitMasks(args, bitMaskStartAt)
            }
        }
    }

    // SmartTag category
    enum class DVASmartTagCategory {
        NONE,

        PEOPLE,
        TRANSPORTATION,
        ANIMALS,
        TAMPERING,
        CONFIDENCE,

        TOO_MANY_PEOPLE_IN_REGION,

        RECOGNIZED_LICENSE_PLATES,

        OVEROCCUPANCY;

        val mask: Int
            get() = getMaskArgs(this)

        /**
         * Works like DVAObjectDirection.isEnable: true when value and this category's mask have
         * any bit in common.
         */
        fun isEnable(value: Int): Boolean {
            return value and mask != 0
        }

        companion object {
            private const val bitMaskStartAt = 1
            fun getMaskArgs(vararg args: DVASmartTagCategory): Int {
                return SVSUtils.getBitMasks(bitMaskStartAt, *args)
            }

            fun getMask(args: List<DVASmartTagCategory>): Int {
                return SVSUtils.getBitMasks(args, bitMaskStartAt)
            }
        }
    }
}
