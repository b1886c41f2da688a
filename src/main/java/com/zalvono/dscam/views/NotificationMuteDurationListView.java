/*
 * Shows a fixed list of notification mute durations inside a layout. After inflation the layout
 * finds its child list by id and attaches a DurationAdapter. The adapter holds the minute values
 * 0, 20, 60, 120, 240 and 480, plus a -1 sentinel meaning until the day ends. Its methods each map
 * a list position to a row label, a mute length in seconds or a plain English description, and all
 * of them index that one list.
 */
package com.zalvono.dscam.views;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalvono.dscam.R;
import com.zalvono.dscam.utils.SynoUtils;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class NotificationMuteDurationListView extends RelativeLayout {
    private final Context mContext;

    public NotificationMuteDurationListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        DurationAdapter mAdapter = new DurationAdapter(mContext);

        // findViewById only finds the child once inflation has finished, which is why the wiring
        // happens here and not in the constructor.
        ListView mListView = findViewById(R.id.mute_duration_list);
        mListView.setDivider(null);
        mListView.setAdapter(mAdapter);
    }

    public class DurationAdapter extends ArrayAdapter<Integer> {
        private final List<Integer> mList;
        private final Context mContext;
        private final int MUTE_TODAY = -1;

        private DurationAdapter(Context context) {
            super(context, R.layout.item_list);
            // Arrays.asList gives a fixed-size list, and the base ArrayAdapter is left empty, so
            // getCount and getItem are overridden to read this list instead.
            mList = Arrays.asList(0, 20, 60, 120, 240, 480, MUTE_TODAY);
            mContext = context;
        }

        @Override
        public int getCount() {
            return mList.size();
        }

        @Override
        public Integer getItem(int position) {
            return mList.get(position);
        }

        public long getMuteSec(int position) {
            if (mList.get(position) == MUTE_TODAY) {
                Calendar endOfDay = Calendar.getInstance();
                // Calendar is lenient by default, so hour 24 rolls over to midnight at the start
                // of tomorrow, and one more second is added past it. At 23:00:00 this gives 3601
                // seconds.
                endOfDay.set(Calendar.HOUR_OF_DAY, 24);
                endOfDay.set(Calendar.MINUTE,0);
                endOfDay.set(Calendar.SECOND,1);
                endOfDay.set(Calendar.MILLISECOND,0);

                return TimeUnit.MILLISECONDS.toSeconds(endOfDay.getTime().getTime() - new Date().getTime());
            }

            // Regular entries are minutes, so 120 becomes 7200 seconds.
            return mList.get(position) == null ? 0 : TimeUnit.MINUTES.toSeconds(mList.get(position));
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = View.inflate(mContext, R.layout.item_list, null);
            }

            TextView text = convertView.findViewById(R.id.item_text);

            Integer value = getItem(position);

            if (value == null || value == 0) {
                text.setTextColor(Color.RED);
                text.setText(SynoUtils.getString(R.string.str_snooze_off));
            }
            else {
                text.setTextColor(Color.BLACK);
                // The sentinel must be tested before the under-60 branch, because -1 is also less
                // than 60.
                if (value == MUTE_TODAY) {
                    text.setText(SynoUtils.getString(R.string.mute_today));
                }
                else if (value < 60) {
                    text.setText(String.format(Locale.getDefault(), "%d %s", value, SynoUtils.getString(R.string.time_minutes)));
                } else {
                    // Integer division turns the whole-hour minute values into hours, so 240 is
                    // shown as 4.
                    text.setText(String.format(Locale.getDefault(), "%d %s", value / 60 , SynoUtils.getString(R.string.time_hours)));
                }
            }

            return convertView;
        }

        /**
         * Builds a fixed English label that does not depend on the device locale, using the same
         * branch order as getView.
         */
        public String getDurationTextForFCM(int position) {
            Integer time = mList.get(position);
            if(time == null) {
                return "null";
            }
            if(time == 0) {
                return "Off";
            }
            if(time == MUTE_TODAY) {
                return "Mute until today ends";
            }
            if (time < 60) {
                return time + " minutes";
            }
            else {
                return time / 60 + " hours";
            }
        }

        @Override
        public long getItemId(int position) {
            // Ids are just positions, which is enough because the list never changes.
            return position;
        }
    }
}
