/*
 * Edits the notification filter held by the NotificationFilterModel singleton, which covers a
 * keyword and a read/unread status. onCreate inflates the filter form into the toolbar layout's
 * container, attaches listeners and calls startConfigure. Edits are written straight into the
 * model as they happen, and onResume repaints the form from the model, including after returning
 * from SelectBooleanActivity. The finish control makes finish() call commitConfigure; cancel, back
 * and other exits call clearConfigure instead.
 */
package com.zalvono.dscam.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.zalvono.dscam.R;
import com.zalvono.dscam.models.NotificationFilterModel;
import com.zalvono.dscam.utils.SynoUtils;

public class NotificationFilterActivity extends ToolbarActivity {
    private static final String TAG = "NotificationFilterActivity";

    protected EditText mTxtFldKeyword;
    private TextView mTvUnreadDesc;

    protected ConstraintLayout mLayoutUnread;

    protected TextView mTxtCancel;
    protected TextView mTxtFinish;
    protected TextView mTxtReset;

    /**
     * True only after the finish control is tapped; finish() uses it to choose between commit and
     * clear.
     */
    private boolean isApplyChange;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        createView();
        addListener();

        // Cleared before startConfigure so a new session never starts in the committed state.
        isApplyChange = false;
        NotificationFilterModel.getInstance().startConfigure();
    }

    @Override
    protected void onDestroy() {
        // Runs on every destroy, including after finish() has already committed or cleared.
        NotificationFilterModel.getInstance().clearConfigure();

        super.onDestroy();
    }

    @Override
    public void finish() {
        if (isApplyChange) {
            //commit
            NotificationFilterModel.getInstance().commitConfigure();
        } else {
            //reset work in progress
            NotificationFilterModel.getInstance().clearConfigure();
        }
        super.finish();
    }

    private void createView() {
        setContentView(R.layout.activity_filter_toolbar);

        FrameLayout container = findViewById(R.id.container);
        LayoutInflater inflater = LayoutInflater.from(this);
        // Inflated without a parent, so the form's root layout_* attributes are ignored and
        // addView gives it the container's default layout params.
        ScrollView selectView = (ScrollView) inflater.inflate(R.layout.activity_notification_filter, null);
        container.addView(selectView);

        // Must run after addView, because the form's views are found through the activity only
        // once they are attached.
        initView();
        TextView tvUnreadTitle = mLayoutUnread.findViewById(R.id.text_first_line);
        tvUnreadTitle.setText(R.string.str_status);

        mTvUnreadDesc = mLayoutUnread.findViewById(R.id.text_second_line);
    }

    private void initView() {
        mTxtCancel = findViewById(R.id.toolbar_cancel);
        mTxtFinish = findViewById(R.id.toolbar_finish);
        mTxtFldKeyword = findViewById(R.id.filter_keyword);
        mLayoutUnread = findViewById(R.id.filter_unread);
        mTxtReset = findViewById(R.id.text_reset);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Runs on every resume, which comes after onActivityResult, so an unread value just
        // returned by SelectBooleanActivity shows at once.
        fillUIDataFromModel();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode != Activity.RESULT_OK) {
            return;
        }

        if ((requestCode == SelectBooleanActivity.REQUEST_SELECT_BOOLEAN) && data.hasExtra(SelectBooleanActivity.DATA_VALUE)) {
            // The hasExtra check above means the default of 0 is never used here.
            int unread = data.getIntExtra(SelectBooleanActivity.DATA_VALUE, 0);
            NotificationFilterModel.getInstance().setFilterUnread(unread);
        }
    }

    private void fillUIDataFromModel() {
        NotificationFilterModel model = NotificationFilterModel.getInstance();

        String keyword = model.getKeyWord();
        int unread = model.getFilterUnread();
        // setText fires the TextWatcher, which writes the same keyword back into the model.
        mTxtFldKeyword.setText(keyword);
        mTvUnreadDesc.setText(GetUnreadDescStringId(unread));
    }

    private void addListener() {
        mTxtFldKeyword.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Each edit replaces the model's working keyword with the field's full current
                // text.
                NotificationFilterModel.getInstance().setKeyWord(editable.toString());
            }
        });

        mLayoutUnread.setOnClickListener(view -> {
            Intent intent = new Intent(NotificationFilterActivity.this, SelectBooleanActivity.class);
            int unreadState = NotificationFilterModel.getInstance().getFilterUnread();
            intent.putExtra(SelectBooleanActivity.TITLE, getString(R.string.str_status));
            intent.putExtra(SelectBooleanActivity.DATA_VALUE, unreadState);
            // Passes the current value along with the label resources for the yes and no choices.
            intent.putExtra(SelectBooleanActivity.RES_YES, R.string.notification_unread);
            intent.putExtra(SelectBooleanActivity.RES_NO, R.string.notification_read);
            SynoUtils.startActivityForResultWithFlag(getTagName(), NotificationFilterActivity.this, intent, SelectBooleanActivity.REQUEST_SELECT_BOOLEAN);
        });

        mTxtReset.setOnClickListener(view -> {
            NotificationFilterModel.getInstance().resetConfigure();
            // Repaints the form because resetConfigure changes only the model.
            fillUIDataFromModel();
        });

        mTxtCancel.setOnClickListener(view -> {
            isApplyChange = false;
            finish();
        });

        mTxtFinish.setOnClickListener(view -> {
            isApplyChange = true;
            finish();
        });
    }

    /**
     * FILTER_UNREAD_NO maps to "read" and FILTER_UNREAD_YES maps to "unread"; any other value,
     * such as a no-filter state, shows "any".
     */
    private int GetUnreadDescStringId(int unread) {
        if (unread == NotificationFilterModel.FILTER_UNREAD_NO) {
            return R.string.notification_read;
        } else if (unread == NotificationFilterModel.FILTER_UNREAD_YES) {
            return R.string.notification_unread;
        } else {
            return R.string.str_any;
        }
    }
}
