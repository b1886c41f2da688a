/*
 * A two-line filter row for a three-state yes/no/any choice. Clicking the row opens
 * SelectBooleanActivity with the row title and the current value under mRequestCode. parse turns
 * the returned value into a BooleanParam, and updateOptionValue shows the held value as a
 * localized string. The click handler and the rendering both do nothing until mData has been set.
 */
package com.zalvono.dscam.filter;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.zalvono.dscam.R;
import com.zalvono.dscam.activities.SelectBooleanActivity;
import com.zalvono.dscam.utils.SynoUtils;
import com.zalvono.svslib.core.util.SVSStringUtilsKt;

public class FilterOptionBoolean extends FilterOptionBase<FilterOptionBoolean.BooleanParam> {
    private final TextView mTitle;
    private final TextView mValue;

    public FilterOptionBoolean(Activity activity, String title, optionRequestCode reqCode) {
        super(activity, reqCode);
        mTitle = findViewById(R.id.text_first_line);
        mValue = findViewById(R.id.text_second_line);

        setOptionTitle(title);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.item_settings_two_line;
    }

    @Override
    protected void addClickListener() {
        findViewById(R.id.layout_container).setOnClickListener(v -> {
            // The picker needs the current value as an extra, so clicks are ignored until data
            // exists.
            if (mData == null) {
                return;
            }
            Intent intent = new Intent(mFilterActivity, SelectBooleanActivity.class);
            intent.putExtra(SelectBooleanActivity.TITLE, mTitle.getText());
            intent.putExtra(SelectBooleanActivity.DATA_VALUE, mData.mSelectValue);
            // mRequestCode is how the returning result is matched to this option.
            SynoUtils.startActivityForResultWithFlag("FilterOptionBoolean", mFilterActivity, intent, mRequestCode);
        });
    }

    private void setOptionTitle(String title) {
        mTitle.setText(title);
    }

    @Override
    protected void updateOptionValue() {
        if (mData == null) {
            return;
        }

        int stringId;
        // 1 shows yes and 2 shows no; 0 and any other value, such as 5, show any.
        switch (mData.mSelectValue) {
            case 1:
                stringId = R.string.str_yes;
                break;
            case 2:
                stringId = R.string.str_no;
                break;
            case 0:
            default:
                stringId = R.string.str_any;
                break;
        }

        mValue.setText(SVSStringUtilsKt.str(stringId, mValue.getContext()));
    }

    @Override
    public BooleanParam parse(Intent intent, int requestCode) {
        // When the extra is missing, the value defaults to 0, which means any.
        return new BooleanParam(intent.getIntExtra(SelectBooleanActivity.DATA_VALUE, 0));
    }

    public static class BooleanParam {
        // 0 = any, 1 = Yes, 2 = No
        public int mSelectValue;

        public BooleanParam(int selectValue) {
            mSelectValue = selectValue;
        }
    }
}
