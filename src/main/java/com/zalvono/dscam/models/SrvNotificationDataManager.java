/*
 * Keeps the push-notification settings for the logged-in server: whether push is on, how
 * non-admins may get push, a sync flag, the last push info and a mute state. The mute state stores
 * a schedule as half-hour slots in the server's time zone, plus an absolute end time for a timed
 * mute. Readers convert those slots to the phone's zone using the gap between the local and server
 * offsets taken from the login data.
 */
package com.zalvono.dscam.models;

import android.text.TextUtils;

import com.zalvono.dscam.utils.SynoUtils;
import com.zalvono.dscam.vos.svswebapi.notification.SrvNotificationPushInfo;
import com.zalvono.svslib.core.model.LoginModel;
import com.zalvono.svslib.core.util.SVSPkgVersionUtils;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

public class SrvNotificationDataManager extends BasicModel {

    public static final int ADMIN_ONLY = 0;     // only admin can have push capability.
    public static final int BY_ITEM_PRIVILEGE = 1;  // non-admin has push capability if they have license/privilege.
    public static final int UNLIMITED = 2;


    private int mSVSNonAdminPushCap = UNLIMITED;
    private boolean mblSVSPushEnabled = true;
    private boolean mblSVSPushSyncDSM = false;
    private SrvNotificationPushInfo mSVSPushInfo = null;
    /**
     * This field is final and reset in place, so a MuteDataVo obtained from getMuteData is still
     * the live object after resetData.
     */
    private final MuteDataVo mMuteData = new MuteDataVo();

    private static SrvNotificationDataManager instance;
    public static SrvNotificationDataManager getInstance(){
        if (instance == null) {
            synchronized (SrvNotificationDataManager.class) {
                if (instance == null)
                    instance = new SrvNotificationDataManager();
            }
        }
        return instance;
    }

    public void resetData() {
        mSVSNonAdminPushCap = UNLIMITED;
        mblSVSPushEnabled = true;
        mblSVSPushSyncDSM = false;
        mSVSPushInfo = null;
        mMuteData.resetData();
    }

    public void setSVSPushSyncDSM(boolean blSyncDSM) {
        mblSVSPushSyncDSM = blSyncDSM;
    }

    public void setSVSPushEnabled(boolean blEnabled) {
        mblSVSPushEnabled = blEnabled;
        SynoUtils.updateSnoozeIcon();
    }

    public void setNonAdminPushCap(int pushCap) {
        mSVSNonAdminPushCap = pushCap;
        SynoUtils.updateSnoozeIcon();
    }

    public void setSVSPushInfo(SrvNotificationPushInfo pushInfo) {
        mSVSPushInfo = pushInfo;
    }

    public boolean isSVSPushEnabled() {
        return mblSVSPushEnabled;
    }

    /**
     * Any value other than ADMIN_ONLY grants push to non-admins here, so BY_ITEM_PRIVILEGE and
     * UNLIMITED are treated alike.
     */
    public boolean isUserHasPushCap() {
        return SynoUtils.isUserAdmin() || mSVSNonAdminPushCap != ADMIN_ONLY;
    }

    public boolean isSVSPushAvailable() {
        return isSVSPushEnabled() && isUserHasPushCap();
    }

    public boolean isSVSPushSyncDSM() {
        return mblSVSPushSyncDSM;
    }

    public SrvNotificationPushInfo getSVSPushInfo() {
        return mSVSPushInfo;
    }

    public MuteDataVo getMuteData() {
        return mMuteData;
    }

    /**
     * There are 48 slots in a day. 24 * 2 = 48
     * Get the slot in the order of the day by hours and minutes.
     *
     * @param hours   The hours
     * @param minutes The minutes
     * @return The slot number(0~47)
     */
    public static int getSVSScheduleType(int hours, int minutes) {
        // Example: 13:45 gives 13 * 2 + 45 / 30 = 27, because minutes are truncated to the half
        // hour.
        return hours * 2 + minutes / 30;
    }

    /**
     * Shifts a phone-time slot to the server's zone by subtracting the gap in slots; adding 48
     * before the modulo keeps the result non-negative. Example: with the phone at UTC+8 and the
     * server at UTC the gap is 480 minutes, or 16 slots, so local slot 4 (02:00) becomes (4 - 16 +
     * 48) % 48 = 36 (18:00).
     */
    public static int translateLocalToNasSchedule(int schedule) {
        return (schedule - (getTimeDiffBetweenLocalAndNAS() / 30) + 48) % 48;
    }

    /**
     * Inverse of translateLocalToNasSchedule: it adds the gap, so server slot 36 returns to local
     * slot 4 in that example. It is an instance method, so MuteDataVo reaches it through its
     * enclosing manager.
     */
    private int translateNASToLocalSchedule(int schedule) {
        return (schedule + (getTimeDiffBetweenLocalAndNAS() / 30) + 48) % 48;
    }

    /**
     * Returns the local offset minus the server offset in minutes, or 0 when the login data holds
     * no time-zone id. Daylight time counts as a flat extra hour on either side only when the
     * package supports TZDB ids; otherwise only raw offsets are compared. An id that
     * java.util.TimeZone does not recognise resolves to GMT. Callers divide the result by 30 and
     * truncate, so a 345-minute gap becomes 11 slots.
     */
    private static int getTimeDiffBetweenLocalAndNAS() {
        boolean supportTimeZoneTZDB = SVSPkgVersionUtils.INSTANCE.isSupportTimeZoneTZDB();
        String setId;
        if (supportTimeZoneTZDB) {
            setId = LoginModel.INSTANCE.getTimezoneTZDB();
        } else {
            setId = LoginModel.INSTANCE.getTimezoneDesc();
        }
        if (TextUtils.isEmpty(setId)) {
            return 0;
        }
        TimeZone tm = new GregorianCalendar().getTimeZone();
        // NAS time zone
        TimeZone tmNas = TimeZone.getTimeZone(setId);

        boolean isLocalTimeZoneInDst = supportTimeZoneTZDB && tm.inDaylightTime(new Date());
        boolean isNasTimeZoneInDst = supportTimeZoneTZDB && tmNas.inDaylightTime(new Date());

        int localTimeZoneOffset = tm.getRawOffset();
        if (isLocalTimeZoneInDst) {
            localTimeZoneOffset += TimeUnit.HOURS.toMillis(1);
        }
        int nasTimeZoneOffset = tmNas.getRawOffset();
        if (isNasTimeZoneInDst) {
            nasTimeZoneOffset += TimeUnit.HOURS.toMillis(1);
        }

        return (int) TimeUnit.MILLISECONDS.toMinutes(localTimeZoneOffset - nasTimeZoneOffset);
    }

    /**
     * This is an inner class, not a static one, because its local-slot getters call the enclosing
     * manager's translation. Start and end are kept as server-zone slots; pass true to a getter to
     * get the phone-zone slot.
     */
    public class MuteDataVo {

        private boolean blScheduleEnabled = false;
        private int mScheduleStart = 0;
        private int mScheduleEnd = 0;
        private long mDurationEndTime = 0;

        public void resetData() {
            blScheduleEnabled = false;
            mScheduleStart = 0;
            mScheduleEnd = 0;
            mDurationEndTime = 0;
        }

        /**
         * duration is a relative number of seconds; setDurationEndTime turns it into an absolute
         * deadline.
         */
        public void setData(boolean enabled, int scheduleStart, int scheduleEnd, long duration) {
            blScheduleEnabled = enabled;
            mScheduleStart = scheduleStart;
            mScheduleEnd = scheduleEnd;
            setDurationEndTime(duration);
        }

        /**
         * Muted while a timed mute is still running, or when the schedule is on and the current
         * local slot lies in [start, end). When start is not below end, the window wraps past
         * midnight: start 44 (22:00) and end 12 (06:00) mute slots 44-47 and 0-11, and equal start
         * and end mute the whole day.
         */
        public boolean isMute() {
            int cTime = getSVSScheduleType(Calendar.getInstance().get(Calendar.HOUR_OF_DAY), Calendar.getInstance().get(Calendar.MINUTE));
            return (getDurationEndTime() > System.currentTimeMillis()) ||  // check duration
                    (isScheduleEnabled() && // check schedule is enabled and current time is within schedule time
                            ((getScheduleStart(true) < getScheduleEnd(true) && getScheduleStart(true) <= cTime && cTime < getScheduleEnd(true)) ||
                                    (getScheduleStart(true) >= getScheduleEnd(true) && (getScheduleStart(true) <= cTime || cTime < getScheduleEnd(true)))));
        }


        public boolean isScheduleEnabled() {
            return blScheduleEnabled;
        }

        public void setScheduleEnabled(boolean blEnabled) {
            blScheduleEnabled = blEnabled;
        }

        public int getScheduleStart(boolean transformToLocalSlot) {
            return transformToLocalSlot ? translateNASToLocalSchedule(mScheduleStart) : mScheduleStart;
        }

        /**
         * Example: slot 27 gives hour 13, and the modulo first folds slots of 48 or more back into
         * one day.
         */
        public int getScheduleStartHour(boolean transformToLocalSlot) {
            return (getScheduleStart(transformToLocalSlot) % 48) / 2;
        }

        /**
         * Odd slots are the second half hour, so slot 27 gives minute 30.
         */
        public int getScheduleStartMinute(boolean transformToLocalSlot) {
            return (getScheduleStart(transformToLocalSlot) % 48) % 2 == 0 ? 0 : 30;
        }

        public void setScheduleStart(int startSlot) {
            mScheduleStart = startSlot;
        }

        public int getScheduleEnd(boolean transformToLocalSlot) {
            return transformToLocalSlot ? translateNASToLocalSchedule(mScheduleEnd) : mScheduleEnd;
        }

        public int getScheduleEndHour(boolean transformToLocalSlot) {
            return (getScheduleEnd(transformToLocalSlot) % 48) / 2;
        }

        public int getScheduleEndMinute(boolean transformToLocalSlot) {
            return (getScheduleEnd(transformToLocalSlot) % 48) % 2 == 0 ? 0 : 30;
        }

        public void setScheduleEnd(int endSlot) {
            mScheduleEnd = endSlot;
        }

        public long getDurationEndTime() {
            return mDurationEndTime;
        }

        /**
         * Example: 3600 stores now plus 3,600,000 ms. Zero or a negative value stores 0, which
         * isMute treats as already expired.
         */
        public void setDurationEndTime(long duration) {
            mDurationEndTime = duration > 0 ? System.currentTimeMillis() + TimeUnit.SECONDS.toMillis(duration) : 0;
        }

        /**
         * Example: slot 19 gives "09:30", and slot 67 folds to 19 and gives the same text.
         */
        public String getScheduleText(int time) {
            time = time % 48;
            return String.format(Locale.getDefault(), "%02d", time / 2) + ":" + (time % 2 == 0 ? "00" : "30");
        }
    }
}
