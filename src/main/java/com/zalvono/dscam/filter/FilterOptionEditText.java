/*
 * A keyword filter row built around one edit text. Instead of using an activity result, every text
 * change is written directly into the hosting BaseFilterActivity's clone filter model, so parse
 * has nothing to return. updateOptionValue copies the keyword held in mData into the field.
 */
package com.zalvono.dscam.filter;

import android.app.Activity;
import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import com.zalvono.dscam.R;
import com.zalvono.dscam.activities.BaseFilterActivity;
import com.zalvono.dscam.recording.RecPageFilterModel;
import com.zalvono.dscam.snapshot.SnapshotFilterModel;

/**
 * The prefab layout for keyword filter.
 */
public class FilterOptionEditText extends FilterOptionBase<FilterOptionEditText.Param> {
    EditText mEditText;

    public FilterOptionEditText(Activity activity, optionRequestCode reqCode) {
        super(activity, reqCode);
        initView();
    }

    private void initView() {
        mEditText = findViewById(R.id.filter_edit_text);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.filter_option_edit_text;
    }

    @Override
    protected void addClickListener() {
        EditText editText = findViewById(R.id.filter_edit_text);
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // The host activity must be a BaseFilterActivity. A clone model that is neither a
                // RecPageFilterModel nor a SnapshotFilterModel leaves the keyword unsaved.
                final Object filterModel = ((BaseFilterActivity) mFilterActivity).getCloneFilterModel();
                if (filterModel instanceof RecPageFilterModel) {
                    ((RecPageFilterModel) filterModel).setKeyword(editable.toString());
                } else if (filterModel instanceof SnapshotFilterModel) {
                    ((SnapshotFilterModel) filterModel).mStrKeyword = editable.toString();
                }
            }
        });
    }

    @Override
    protected void updateOptionValue() {
        // This requires mData to be set. Because setText fires the text watcher, rendering also
        // pushes this keyword into the clone model.
        mEditText.setText(mData.mStrKeyword);
    }

    @Override
    public Param parse(Intent intent, int requestCode) {
        // The keyword never comes back through an Intent, so there is no result to parse.
        return null;
    }

    public static class Param {
        public String mStrKeyword;

        public Param(String stringKeyword) {
            mStrKeyword = stringKeyword;
        }
    }
}
