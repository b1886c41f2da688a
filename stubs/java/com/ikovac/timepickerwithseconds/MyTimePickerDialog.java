// Stand-in for the timepickerwithseconds library's MyTimePickerDialog (no registry serves it): a
// dialog with hour, minute and second wheels that hands the chosen time to its listener on OK.
package com.ikovac.timepickerwithseconds;

import android.app.AlertDialog;
import android.content.Context;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

public class MyTimePickerDialog extends AlertDialog {

    /** Called with the picker and the time chosen when the dialog is confirmed. */
    public interface OnTimeSetListener {
        void onTimeSet(TimePicker view, int hourOfDay, int minute, int seconds);
    }

    /** The three wheels: hours (0-23), minutes and seconds. */
    public static class TimePicker extends LinearLayout {
        final NumberPicker hour, minute, second;

        TimePicker(Context context, int hourOfDay, int minuteValue, int secondValue) {
            super(context);
            setOrientation(HORIZONTAL);
            hour = wheel(0, 23, hourOfDay);
            minute = wheel(0, 59, minuteValue);
            second = wheel(0, 59, secondValue);
        }

        private NumberPicker wheel(int min, int max, int value) {
            NumberPicker picker = new NumberPicker(getContext());
            picker.setMinValue(min);
            picker.setMaxValue(max);
            picker.setValue(value);
            picker.setFormatter(v -> String.format("%02d", v));
            addView(picker, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
            return picker;
        }

        public int getCurrentHour() { return hour.getValue(); }
        public int getCurrentMinute() { return minute.getValue(); }
        public int getCurrentSeconds() { return second.getValue(); }
    }

    public MyTimePickerDialog(Context context, OnTimeSetListener callBack,
                              int hourOfDay, int minute, int seconds, boolean is24HourView) {
        super(context);
        TimePicker picker = new TimePicker(context, hourOfDay, minute, seconds);
        setView(picker);
        setButton(BUTTON_POSITIVE, context.getString(android.R.string.ok), (dialog, which) -> {
            if (callBack != null) {
                callBack.onTimeSet(picker, picker.getCurrentHour(), picker.getCurrentMinute(), picker.getCurrentSeconds());
            }
        });
        setButton(BUTTON_NEGATIVE, context.getString(android.R.string.cancel), (dialog, which) -> { });
    }
}
