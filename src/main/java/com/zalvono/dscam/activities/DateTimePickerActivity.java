/*
 * Lets the user pick either one date and time or "any time" and returns the choice to the caller
 * in seconds. The caller's seconds extra sets the switch and a shared Calendar at creation. The
 * date and time dialogs write into that Calendar, and each change refreshes the labels. On finish,
 * the Calendar's seconds, or 0 when the switch is on, go back in the launch intent as the result.
 */
package com.zalvono.dscam.activities;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Point;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ScrollView;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.appcompat.app.AlertDialog;
import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.zalvono.dscam.R;
import com.zalvono.dscam.utils.SynoUtils;
import com.zalvono.svslib.core.util.LogUtility;

import java.util.Calendar;
import java.util.Date;

public class DateTimePickerActivity extends ToolbarActivity {
    /**
     * Minimum dialog width in pixels, used only in landscape when the screen is wider than this.
     */
    private static final int TIME_PICKER_MIN_WIDTH = 1500;

    /**
     * Intent extra holding the date-time in seconds since the epoch; it is both the input and the
     * result key.
     */
    public static final String DATE_TIME_SEC = "date_time_sec";
    public static final String DATE_TIME_TITLE = "date_time_title";
    /**
     * Seconds value meaning "any time"; a caller that omits the extra gets this too.
     */
    public static final int DATE_TIME_ANY = 0;

    @BindView(R.id.switch_any_time)
    protected Switch mSwitchAnyTime;
    @BindView(R.id.layout_any_time)
    protected ConstraintLayout mLayoutAnyTime;
    @BindView(R.id.layout_date_time)
    protected ConstraintLayout mLayoutDateTime;
    @BindView(R.id.date_desc)
    protected TextView mTvDate;
    @BindView(R.id.time_desc)
    protected TextView mTvTime;

    /**
     * Current time dialog and its picker; both are cleared to null when the dialog closes, so
     * non-null means a dialog is open.
     */
    AlertDialog mTimePickerDialog = null;
    TimePicker mTimePicker = null;
    /**
     * Holds the chosen date and time; the labels and the result are both read from it.
     */
    private Calendar mDisplayCalendar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The Calendar must exist before the intent value is loaded into it, and initView must
        // bind the views before they are read below.
        mDisplayCalendar = Calendar.getInstance();
        initView();
        updateDataFromFilterModel();
        updateDateTimeDesc();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Reopening the dialog rebuilds it for the new configuration while carrying over the hour
        // and minute already on the picker.
        super.onConfigurationChanged(newConfig);

        if (mTimePickerDialog != null && mTimePickerDialog.isShowing()) {
            openTimePickerDialog();
        }
    }

    @Override
    public void finish() {
        Intent intent = getIntent();
        // Epoch millis become seconds, so 1,700,000,000,500 ms gives 1,700,000,000.
        int filterDateTimeSec = mSwitchAnyTime.isChecked() ?
                0 : (int) (mDisplayCalendar.getTimeInMillis() / 1000);

        intent.putExtra(DATE_TIME_SEC, filterDateTimeSec);
        setResult(RESULT_OK, intent);

        super.finish();
    }

    private void initView() {
        setContentView(R.layout.activity_container);

        setToolBar(com.zalvono.svslib.core.R.id.toolbar);
        setDisplayHomeAsUpEnabled(true);

        Intent intent = getIntent();
        String title = intent.getStringExtra(DATE_TIME_TITLE);
        setTitle(title);

        FrameLayout container = findViewById(com.zalvono.svslib.core.R.id.container);
        LayoutInflater inflater = LayoutInflater.from(this);
        // The layout is inflated without a parent and then added to the container, so it shows
        // inside the shared toolbar screen.
        ScrollView scrollView = (ScrollView)inflater.inflate(R.layout.activity_date_time_picker, null);
        container.addView(scrollView);

        // The views are bound from the inflated scroll view, not the window, so the fields are set
        // only after it is inflated.
        ButterKnife.bind(this, scrollView);
        // Toggling the switch, by tap or through the row below, hides or shows the date and time
        // row and refreshes the labels.
        mSwitchAnyTime.setOnCheckedChangeListener((compoundButton, isOn) -> {
            updateDateTimeDesc();
        });
        mLayoutAnyTime.setOnClickListener(v -> {
            boolean isChecked = !mSwitchAnyTime.isChecked();
            mSwitchAnyTime.setChecked(isChecked);
        });
        mTvDate.setOnClickListener(v -> {
            openDatePickerDialog();
        });
        mTvTime.setOnClickListener(v -> {
            openTimePickerDialog();
        });
    }

    /**
     * Builds a fresh 12-hour time dialog; any open dialog is dismissed first, so at most one is
     * shown.
     */
    private void openTimePickerDialog() {
        int hour = mDisplayCalendar.get(Calendar.HOUR_OF_DAY);
        int minute = mDisplayCalendar.get(Calendar.MINUTE);

        if (mTimePickerDialog != null) {
            mTimePickerDialog.dismiss();
        }
        // A live picker means the dialog is being rebuilt, so the user's unsaved hour and minute
        // win over the Calendar's.
        if (mTimePicker != null) {
            hour = mTimePicker.getCurrentHour();
            minute= mTimePicker.getCurrentMinute();
            mTimePicker = null;
        }

        mTimePicker = new TimePicker(this);
        mTimePicker.setIs24HourView(false);
        mTimePicker.setCurrentHour(hour);
        mTimePicker.setCurrentMinute(minute);

        // OK writes the picker's time into the Calendar. Cancel and back only clear the fields, so
        // the Calendar is unchanged.
        mTimePickerDialog = new AlertDialog.Builder(DateTimePickerActivity.this)
                .setPositiveButton(android.R.string.ok, (dialogInterface, id) -> {
                    saveDateTime(mTimePicker.getCurrentHour(), mTimePicker.getCurrentMinute());
                    updateDateTimeDesc();
                    mTimePickerDialog = null;
                    mTimePicker = null;
                })
                .setNegativeButton(android.R.string.cancel, (dialogInterface, id) -> {
                    dialogInterface.dismiss();
                    mTimePickerDialog = null;
                    mTimePicker = null;
                })
                .setOnCancelListener(dialogInterface -> {
                    dialogInterface.dismiss();
                    mTimePickerDialog = null;
                    mTimePicker = null;
                })
                .setView(mTimePicker)
                .create();
        // The width check waits until the dialog is shown, because the decor view has no measured
        // width before then.
        mTimePickerDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                checkTimePickerWidth();
            }
        });
        mTimePickerDialog.show();
    }

    /**
     * In landscape mode, widens the time picker dialog to a minimum width
     * when the screen allows it, so that the TimePicker shows normally.
     */
    private void checkTimePickerWidth() {
        int rotation = SynoUtils.getMainActivity().getWindowManager().getDefaultDisplay().getRotation();
        // Portrait rotations leave the dialog at its default size.
        if (rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_180) return;

        try {
            int width = mTimePickerDialog.getWindow().getDecorView().getWidth();
            int height = mTimePickerDialog.getWindow().getDecorView().getHeight();

            Point size = new Point();
            SynoUtils.getMainActivity().getWindowManager().getDefaultDisplay().getSize(size);
            int screenWidth = size.x;

            // Widens only when the dialog is narrower than the minimum and the screen has room.
            // With a 900 px dialog on a 2000 px screen, it becomes 1500 px wide at its current
            // height.
            if (width < TIME_PICKER_MIN_WIDTH && screenWidth > TIME_PICKER_MIN_WIDTH) {
                mTimePickerDialog.getWindow().setLayout(TIME_PICKER_MIN_WIDTH, height);
            }
        } catch (Exception e) {
            LogUtility.e(getTagName(), "Check time picker width Exception", e);
        }
    }

    /**
     * Opens on the Calendar's current day; on confirm only the year, month and day change, so the
     * chosen time of day is kept.
     */
    private void openDatePickerDialog() {
        DatePickerDialog datePickerDialog;

        datePickerDialog = new DatePickerDialog(this,
                (datePicker, year, month, dayOfMonth) -> {
                    saveDateTime(year, month, dayOfMonth);
                    updateDateTimeDesc();
                },
                mDisplayCalendar.get(Calendar.YEAR),
                mDisplayCalendar.get(Calendar.MONTH),
                mDisplayCalendar.get(Calendar.DAY_OF_MONTH));

        datePickerDialog.show();
    }

    private void saveDateTime(int hour, int minute) {
        // Sets hour and minute on the current day. Seconds and milliseconds stay as they were.
        mDisplayCalendar.set(mDisplayCalendar.get(Calendar.YEAR),
                mDisplayCalendar.get(Calendar.MONTH),
                mDisplayCalendar.get(Calendar.DAY_OF_MONTH),
                hour, minute);
    }

    private void saveDateTime(int year, int month, int day) {
        // The month is zero-based, matching the DatePicker callback and Calendar.MONTH. Hour and
        // minute are untouched.
        mDisplayCalendar.set(year, month, day);
    }

    private void updateDateTimeDesc() {
        boolean isChecked = mSwitchAnyTime.isChecked();
        int layoutVisibility = isChecked ? View.GONE : View.VISIBLE;
        mLayoutDateTime.setVisibility(layoutVisibility);

        // With "any time" on, the labels are left as they were, since their row is hidden.
        if (isChecked) {
            return;
        }

        Date curDate = mDisplayCalendar.getTime();
        String strDate = SynoUtils.convertTimestampToDateFmtString(curDate, "EEE, MMM d, yyyy");
        // A 12-hour format with AM/PM, matching the picker's non-24-hour mode.
        String strTime = SynoUtils.convertTimestampToDateFmtString(curDate, "hh:mm a");

        mTvDate.setText(strDate);
        mTvTime.setText(strTime);
    }

    private void updateDataFromFilterModel() {
        Intent intent = getIntent();
        int dateTimeSec = intent.getIntExtra(DATE_TIME_SEC, DATE_TIME_ANY);

        if (dateTimeSec == DATE_TIME_ANY) {
            mSwitchAnyTime.setChecked(true);
        } else {
            mSwitchAnyTime.setChecked(false);
            // The long cast comes before the multiply, since 1,700,000,000 × 1000 would overflow
            // an int but fits a long.
            mDisplayCalendar.setTimeInMillis((long)dateTimeSec * 1000);
        }
    }
}
