/*
 * Limits the platform time picker dialog to half-hour steps by making the minute spinner hold the
 * indexes 0 and 1, shown as 00 and 30. Minutes cross the dialog as indexes: the constructor and
 * updateTime divide by the 30-minute step, and onTimeChanged and the positive button multiply
 * back. onAttachedToWindow sets the spinner up. If that throws, blCustomFailed makes updateTime,
 * onTimeChanged and onClick fall back to the base dialog's handling.
 */
package com.zalvono.dscam.widgets;

import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.widget.NumberPicker;
import android.widget.TimePicker;

import com.zalvono.svslib.core.define.TagName;
import com.zalvono.svslib.core.util.LogUtility;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Set time picker interval to 30 minutes.
 */
public class CustomTimePickerDialog extends TimePickerDialog implements TagName{

    private static final int TIME_PICKER_INTERVAL = 30;
    /**
     * Set only when the spinner setup in onAttachedToWindow throws.
     */
    private boolean blCustomFailed = false;
    private TimePicker mTimePicker;
    private final OnTimeSetListener mTimeSetListener;
    private int lastHour;
    private int lastMinute;

    public CustomTimePickerDialog(Context context, OnTimeSetListener listener, int hourOfDay, int minute, boolean is24HourView) {
        // The minute is handed over as a spinner index, so 45 becomes 1 and shows as 30.
        // lastMinute keeps the matching rounded-down value, 30.
        super(context, THEME_HOLO_LIGHT, listener, hourOfDay, minute / TIME_PICKER_INTERVAL, is24HourView);
        this.mTimeSetListener = listener;
        this.lastHour = hourOfDay;
        this.lastMinute = (minute / TIME_PICKER_INTERVAL) * TIME_PICKER_INTERVAL;
    }

    @Override
    public void updateTime(int hourOfDay, int minuteOfHour) {
        // Converts minutes to an index the same way, so 10:59 shows as 10:30.
        super.updateTime(hourOfDay, (blCustomFailed) ? minuteOfHour : (minuteOfHour / TIME_PICKER_INTERVAL));
    }

    @Override
    public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
        super.onTimeChanged(view, hourOfDay, minute);

        if(blCustomFailed) return;
        // The view reports an index. Turning it back into minutes lets it be compared with
        // lastMinute.
        minute = minute * TIME_PICKER_INTERVAL;
        // Prevents roll to previous hour
        if (lastHour != hourOfDay && lastMinute != minute) {
            // When the hour and the minute change in the same event, the hour is put back to
            // lastHour and the new minute is kept. A change of only one of them is accepted and
            // recorded.
            view.setCurrentHour(lastHour);
            lastMinute = minute;
        } else {
            lastHour = hourOfDay;
            lastMinute = minute;
        }
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {

        if(blCustomFailed){
            super.onClick(dialog, which);
            return;
        }

        switch (which) {
            case BUTTON_POSITIVE:
                if (mTimeSetListener != null) {
                    // The listener gets real minutes, index times 30. This branch does not call
                    // the base onClick.
                    mTimeSetListener.onTimeSet(mTimePicker, mTimePicker.getCurrentHour(),
                            mTimePicker.getCurrentMinute() * TIME_PICKER_INTERVAL);
                }
                break;
            case BUTTON_NEGATIVE:
                cancel();
            default:
                break;
        }

    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        try {
            // Look up the platform's internal picker views by resource name
            mTimePicker = findViewById(Resources.getSystem().getIdentifier("timePicker", "id", "android"));

            NumberPicker mMinuteSpinner = findViewById(Resources.getSystem().getIdentifier("minute", "id", "android"));

            // (60 / 30) - 1 gives a maximum index of 1, and the loop builds the matching labels 00
            // and 30.
            mMinuteSpinner.setMinValue(0);
            mMinuteSpinner.setMaxValue((60 / TIME_PICKER_INTERVAL) - 1);

            List<String> displayedValues = new ArrayList<>();
            for (int i = 0; i < 60; i += TIME_PICKER_INTERVAL) {
                displayedValues.add(String.format(Locale.US, "%02d", i));
            }
            mMinuteSpinner.setDisplayedValues(displayedValues.toArray(new String[0]));
        } catch (Exception e) {
            // Any failure, such as a view not being found, sets the fallback flag so the dialog
            // keeps working as a normal picker.
            LogUtility.e(getTagName(), "Set display values Exception", e);
            blCustomFailed = true;
            e.printStackTrace();
        }
    }
}
