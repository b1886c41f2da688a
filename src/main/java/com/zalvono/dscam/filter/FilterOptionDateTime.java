/*
 * A filter row with From and To halves, each holding a time in seconds where 0 means any time.
 * Each half opens DateTimePickerActivity under its own fixed request code instead of mRequestCode,
 * which is why isTheSameRequestCode also accepts both codes. parse updates only the half that
 * matches the returning code, keeps the other half from mData, and clamps an inverted range.
 * updateOptionValue renders each half as "yyyy/MM/dd HH:mm" or "any". mData must be set before
 * clicks, parse or rendering do anything.
 */
package com.zalvono.dscam.filter;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.zalvono.dscam.R;
import com.zalvono.dscam.activities.DateTimePickerActivity;
import com.zalvono.dscam.utils.SynoUtils;
import com.zalvono.svslib.core.define.TagName;
import com.zalvono.svslib.core.util.LogUtility;
import com.zalvono.svslib.core.util.SVSStringUtilsKt;

import java.util.Date;

public class FilterOptionDateTime extends FilterOptionBase<FilterOptionDateTime.DateTimeParam> implements TagName {
    private TextView mFrom;
    private TextView mTo;

    public FilterOptionDateTime(Activity activity, optionRequestCode reqCode) {
        super(activity, reqCode);
        initView();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.item_setting_date_time;
    }

    @Override
    protected void addClickListener() {
        findViewById(R.id.date_from).setOnClickListener(v -> {
            if (mData == null) {
                return;
            }
            Intent intent = new Intent(mFilterActivity, DateTimePickerActivity.class);
            // The current seconds value lets the picker start at the existing time, and the title
            // is passed as a string resource id.
            intent.putExtra(DateTimePickerActivity.DATE_TIME_SEC, mData.mFrom);
            intent.putExtra(DateTimePickerActivity.DATE_TIME_TITLE, R.string.str_time_from);
            // The fixed REQ_DATE_TIME_FROM code lets parse know that only the From half changed.
            SynoUtils.startActivityForResultWithFlag(getTagName(), mFilterActivity, intent, optionRequestCode.REQ_DATE_TIME_FROM.ordinal());
        });
        findViewById(R.id.date_to).setOnClickListener(v -> {
            if (mData == null) {
                return;
            }
            Intent intent = new Intent(mFilterActivity, DateTimePickerActivity.class);
            intent.putExtra(DateTimePickerActivity.DATE_TIME_SEC, mData.mTo);
            intent.putExtra(DateTimePickerActivity.DATE_TIME_TITLE, R.string.str_time_to);
            SynoUtils.startActivityForResultWithFlag(getTagName(), mFilterActivity, intent, optionRequestCode.REQ_DATE_TIME_TO.ordinal());
        });
    }

    private void initView() {
        View fromView = findViewById(R.id.date_from);
        View toView = findViewById(R.id.date_to);

        ((TextView) fromView.findViewById(R.id.text_first_line)).setText(R.string.str_time_from);
        ((TextView) toView.findViewById(R.id.text_first_line)).setText(R.string.str_time_to);

        mFrom = fromView.findViewById(R.id.text_second_line);
        mTo = toView.findViewById(R.id.text_second_line);
    }

    @Override
    public DateTimeParam parse(Intent intent, int requestCode) {
        // With no prior data there is nothing to merge, so both ends fall back to any (0, 0).
        if (mData == null) {
            LogUtility.e(getTagName(), "Must set data before updating values");
            return new DateTimeParam(0, 0);
        }
        // For example, with mData at (500, 2000), a REQ_DATE_TIME_FROM result carrying 1000 gives
        // (1000, 2000). If the extra is missing, the old value is kept.
        DateTimeParam newParam = new DateTimeParam(
                optionRequestCode.REQ_DATE_TIME_FROM.ordinal() == requestCode
                        ? intent.getIntExtra(DateTimePickerActivity.DATE_TIME_SEC, mData.mFrom) : mData.mFrom,
                optionRequestCode.REQ_DATE_TIME_TO.ordinal() == requestCode
                        ? intent.getIntExtra(DateTimePickerActivity.DATE_TIME_SEC, mData.mTo) : mData.mTo);

        // If "From" and "To" are both set, "From" must be earlier than or equal to "To",
        // otherwise the changed value is clamped to the other one and a toast is shown.
        if (!DateTimeParam.isAnyTime(newParam.mFrom) && !DateTimeParam.isAnyTime(newParam.mTo) && newParam.mFrom > newParam.mTo) {
            // For example, picking From = 3000 while To = 2000 sets From to 2000. Any other code,
            // including the To code, raises To up to From instead.
            if (optionRequestCode.REQ_DATE_TIME_FROM.ordinal() == requestCode) {
                newParam.mFrom = newParam.mTo;
            } else {
                newParam.mTo = newParam.mFrom;
            }

            Toast.makeText(mFilterActivity, R.string.str_invalid_date_time_range, Toast.LENGTH_SHORT).show();
        }

        return newParam;
    }

    @Override
    protected void updateOptionValue() {
        if (mData == null) {
            LogUtility.e(getTagName(), "Must set data before updating values");
            return;
        }

        String strFrom;
        // Multiplying by 1000L keeps the millisecond value a long. Int multiplication would
        // overflow for present-day values, since 1,700,000,000 × 1000 is far beyond 2^31.
        strFrom = mData.mFrom == 0 ? SVSStringUtilsKt.str(R.string.str_any, mFrom.getContext())
                : SynoUtils.convertTimestampToDateFmtString(mData.mFrom * 1000L, "yyyy/MM/dd HH:mm");

        String strTo;
        strTo = mData.mTo == 0 ? SVSStringUtilsKt.str(R.string.str_any, mTo.getContext())
                : SynoUtils.convertTimestampToDateFmtString(mData.mTo * 1000L, "yyyy/MM/dd HH:mm");

        mFrom.setText(strFrom);
        mTo.setText(strTo);
    }

    @Override
    public boolean isTheSameRequestCode(int requestCode) {
        // Accepting the base code and both half codes lets the owner route either picker result to
        // this option.
        return super.isTheSameRequestCode(requestCode)
                || optionRequestCode.REQ_DATE_TIME_FROM.ordinal() == requestCode
                || optionRequestCode.REQ_DATE_TIME_TO.ordinal() == requestCode;
    }

    public static class DateTimeParam {
        /**
         * Time format: seconds since Jan 01, 1970
         */
        public int mFrom;
        /**
         * Time format: seconds since Jan 01, 1970
         */
        public int mTo;

        /**
         * 0 is the "any" sentinel, so the epoch instant itself cannot be stored as a real bound.
         */
        public static boolean isAnyTime(int time) {
            return time == 0;
        }

        public DateTimeParam(int from, int to) {
            this.mFrom = from;
            this.mTo = to;
        }

        public DateTimeParam(Date from, Date to) {
            // A null date becomes 0 (any). Otherwise milliseconds are divided down to int seconds;
            // for example, 1,500,000,000,999 ms becomes 1,500,000,000.
            this.mFrom = from == null ? 0 : (int) (from.getTime() / 1000);
            this.mTo = to == null ? 0 : (int) (to.getTime() / 1000);
        }
    }
}
