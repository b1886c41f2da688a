/*
 * Lets the user pick a date and a minute-precision time for an event search and returns the choice
 * to the caller as whole seconds. onCreate seeds one shared Calendar from the incoming DateSec
 * extra. Each picker callback edits only its own fields of that Calendar and relabels its button.
 * The search button reads the combined result.
 */
package com.zalvono.dscam;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.TimePicker;

import com.zalvono.StatusBarView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class SearchDateActivity extends Activity {
	public static final String	KEY_DATE_SEC		= "DateSec";
	private Button	m_BtnDate;
	private Button	m_BtnTime;
	/**
	 * Holds the chosen moment for the whole screen: both pickers write into it and the search
	 * button reads from it, so neither picker overwrites the other's fields.
	 */
	Calendar		mCalendar			= Calendar.getInstance();
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.date_time_page);

		// DateSec is in seconds, and a missing extra yields 0, which means "start from the current
		// time".
		long DataSec = getIntent().getLongExtra(KEY_DATE_SEC, 0);
		// Init mCalendar
		if(0 == DataSec) {
			mCalendar.setTime(new Date());
		} else {
			mCalendar.setTime(new Date(DataSec * Common.TRANS_SEC_TO_MS));
		}
		// Zeroing the seconds keeps the result on a whole minute, which is all the time picker can
		// show or set.
		mCalendar.set(Calendar.SECOND, 0);
		final StatusBarView bar = findViewById(R.id.DateTimePageTitleBar);
		bar.setTitleText(StatusBarView.LabelIndex.MASTER, R.string.event_search);

		// Date part
		final SimpleDateFormat dateFormat = new SimpleDateFormat("EEEE\nyyyy - MM - dd");

		m_BtnDate = findViewById(R.id.ButtonDate);
		m_BtnDate.setText(dateFormat.format(mCalendar.getTime()));
		m_BtnDate.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				new DatePickerDialog(SearchDateActivity.this,
						new DatePickerDialog.OnDateSetListener() {
							public void onDateSet(
									DatePicker view,
									int year,
									int monthOfYear,
									int dayOfMonth
							) {
								// Only year, month and day change here; the hour and minute set by
								// the time picker stay as they are.
								mCalendar.set(year, monthOfYear, dayOfMonth);
								m_BtnDate.setText(dateFormat.format(mCalendar.getTime()));
							}
					}, mCalendar.get(Calendar.YEAR), mCalendar.get(Calendar.MONTH), mCalendar.get(Calendar.DAY_OF_MONTH)).show();
			}
		});
		// Time part
		final SimpleDateFormat timeFormat = new SimpleDateFormat("h : mm a");
		m_BtnTime = findViewById(R.id.ButtonTime);
		m_BtnTime.setText(timeFormat.format(mCalendar.getTime()));
		m_BtnTime.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The final false asks for a 12-hour dialog, matching the "h : mm a" label.
				new TimePickerDialog(SearchDateActivity.this,
						new TimePickerDialog.OnTimeSetListener() {
							public void onTimeSet(
									TimePicker view,
									int hourOfDay,
									int minute
							) {
								mCalendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
								mCalendar.set(Calendar.MINUTE, minute);
								m_BtnTime.setText(timeFormat.format(mCalendar.getTime()));
							}
					}, mCalendar.get(Calendar.HOUR_OF_DAY), mCalendar.get(Calendar.MINUTE), false).show();
			}
		});
		// Start search
		Button btnSearch = findViewById(R.id.StartSearch);
		btnSearch.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent it = getIntent();
				Bundle bundle = new Bundle();
				// Converted back with the same Common factor used on input, so a passed-in value
				// comes back unchanged except for its zeroed seconds.
				bundle.putLong(KEY_DATE_SEC, mCalendar.getTime().getTime() / Common.TRANS_SEC_TO_MS);
				it.putExtras(bundle);
				// The caller's own intent is reused as the result and carries the seconds under
				// KEY_DATE_SEC with result code 102.
				setResult(102, it);
				finish();
			}
		});
	}

	public void onWindowFocusChanged (boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if(hasFocus == true){
			// Widths are only known after layout, so the time button is matched to the date button
			// once the window gains focus.
			m_BtnTime.setWidth(m_BtnDate.getWidth());
		}
	}
}
