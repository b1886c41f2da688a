/*
 * Lets the user pick a source (any, a server or a group) for either the recording list or the
 * camera list and hands the choice back to the caller. The caller passes the list kind as an
 * ordinal in source_from; for the camera list it also passes the current choice in source_type and
 * source_id. The activity builds the list and marks the current choice, and finish writes the
 * checked item's type ordinal and id into the result. Check state sits on the SourceFilterModel
 * objects from SourceFilterListModel.getInstance, and the click handlers keep exactly one of them
 * checked.
 */
package com.zalvono.dscam.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Switch;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.zalvono.dscam.R;
import com.zalvono.dscam.misc.Common;
import com.zalvono.dscam.misc.SourceFilterBuilder;
import com.zalvono.dscam.models.SourceFilterListModel;
import com.zalvono.dscam.models.SourceFilterModel;
import com.zalvono.dscam.recording.RecPageFilterModel;
import com.zalvono.dscam.views.SourceFilterListView;

import java.util.List;

public class SourcePickerActivity extends ToolbarActivity {

    /**
     * SZK_SOURCE_TYPE and SZK_SOURCE_ID are used both for the incoming selection and for the
     * result.
     */
    public static final String SZK_SOURCE_FROM = "source_from";
    public static final String SZK_SOURCE_ID = "source_id";
    public static final String SZK_SOURCE_TYPE = "source_type";

    protected Switch mSwitchAny;
    protected ConstraintLayout mLayoutAny;
    protected SourceFilterListView mLayoutListFilter;
    protected ListView mListFilter;

    private RecPageFilterModel mRecPageFilterModel;
    private SourceFilterListModel.SourceFilterType mSrcFilterType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        int sourceType = getIntent().getIntExtra(SZK_SOURCE_FROM, 0);
        // Maps the ordinal back to the enum; a missing extra gives the first constant, and an
        // out-of-range value throws ArrayIndexOutOfBoundsException.
        mSrcFilterType = SourceFilterListModel.SourceFilterType.values()[sourceType];

        initView();
        initList();
    }

    @Override
    public void finish() {
        // Every way of leaving goes through here, and the result is always RESULT_OK; with no
        // checked item the intent carries no extras.
        Intent intent = new Intent();
        SourceFilterModel checkedItem = mLayoutListFilter.getCheckedItem();

        if (checkedItem != null) {
            Common.SourceType sourceType = checkedItem.getSourceType();
            int szkId = 0;
            // The Any switch overrides the checked item's type and leaves the id at 0. A server
            // item reports its serverId, a group its groupId, and any other type id 0.
            if (mSwitchAny.isChecked()) {
                sourceType = Common.SourceType.ALL;
            }
            else if (Common.SourceType.SERVER == sourceType) {
                szkId = checkedItem.getServerId();
            }
            else if (Common.SourceType.GROUP == sourceType) {
                szkId = checkedItem.getGroupId();
            }
            // Sent as an ordinal, so the caller maps it back through Common.SourceType.values().
            intent.putExtra(SZK_SOURCE_TYPE, sourceType.ordinal());
            intent.putExtra(SZK_SOURCE_ID, szkId);
        }
        setResult(RESULT_OK, intent);
        super.finish();
    }

    private void initView() {
        setContentView(R.layout.activity_container);
        setToolBar(R.id.toolbar);
        setDisplayHomeAsUpEnabled(true);
        setTitle(getString(R.string.str_source));

        FrameLayout container = findViewById(R.id.container);
        // Inflated without a parent and then added, so layout_ attributes on the XML root are not
        // applied.
        LinearLayout linearLayout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.list_source, null);
        container.addView(linearLayout);
        initView(linearLayout);

        // Turning Any off checks the first server item so a concrete choice exists; the list stays
        // hidden while Any is on.
        mSwitchAny.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (!isChecked) {
                mLayoutListFilter.setFirstServerItemChecked();
            }
            mLayoutListFilter.setVisibility(isChecked ? View.GONE : View.VISIBLE);
        });

        // Tapping anywhere on the row toggles the switch, which fires the listener above.
        mLayoutAny.setOnClickListener(view -> mSwitchAny.setChecked(!mSwitchAny.isChecked()));
    }

    private void initView(View view) {
        mSwitchAny = view.findViewById(R.id.switch_any);
        mLayoutAny = view.findViewById(R.id.layout_any);
        mLayoutListFilter = view.findViewById(R.id.layout_list_filters);
        mListFilter = view.findViewById(R.id.list_filters);
    }

    private void initList() {
        mRecPageFilterModel = RecPageFilterModel.getInstance(mSrcFilterType);
        // The builder is constructed only for what its constructor does; the instance is not kept.
        new SourceFilterBuilder(mSrcFilterType);

        mLayoutListFilter.setFilterType(mSrcFilterType);

        // Only these two list kinds get a click handler; the recording list has no Any option.
        if (SourceFilterListModel.SourceFilterType.RECLIST == mSrcFilterType) {
            mLayoutAny.setVisibility(View.GONE);
            mSwitchAny.setVisibility(View.GONE);
            setListFilterClickListener();
        }
        else if (SourceFilterListModel.SourceFilterType.CAMERALIST == mSrcFilterType) {
            setupListFilter();
        }
    }

    private void setListFilterClickListener() {
        // Besides moving the check, a click here updates the recording page filter at once: the
        // filtered camera list is reset, and a server item sets the owner DS id.
        mListFilter.setOnItemClickListener((parent, view, position, id) -> {
            List<SourceFilterModel> filterItemList =
                    SourceFilterListModel.getInstance(mSrcFilterType).getFilterList();
            SourceFilterModel filterModel = filterItemList.get(position);
            mRecPageFilterModel.resetFilteredCameraList(false);
            switch (filterModel.getSourceType()) {
                case SERVER:
                    mRecPageFilterModel.setOwnerDsId(filterModel.getServerId());
                    break;
                default:
                    break;
            }

            // All items are cleared and then the clicked one is checked, which keeps a single
            // selection.
            for (SourceFilterModel item : filterItemList) {
                item.setChecked(false);
            }

            filterModel.setChecked(true);
        });
    }

    private void setupListFilter() {
        // Missing extras default to the first SourceType constant and id 0.
        Common.SourceType checkType = Common.SourceType.values()[getIntent()
                .getIntExtra(SZK_SOURCE_TYPE, 0)];
        int checkId = getIntent().getIntExtra(SZK_SOURCE_ID, 0);

        List<SourceFilterModel> filterItemList =
                SourceFilterListModel.getInstance(mSrcFilterType).getFilterList();

        // Changing the switch can fire the listener set in initView, which shows or hides the
        // list.
        mSwitchAny.setChecked(Common.SourceType.ALL == checkType);

        // Only the item whose type and id both match ends up checked; type GROUP with id 3 checks
        // only the group model whose groupId is 3.
        for (SourceFilterModel filterModel : filterItemList) {
            filterModel.setChecked(false);

            if (checkType != filterModel.getSourceType()) {
                continue;
            }

            if (Common.SourceType.SERVER == checkType) {
                if (checkId == filterModel.getServerId()) {
                    filterModel.setChecked(true);
                }
            }
            else if (Common.SourceType.GROUP == checkType) {
                if (checkId == filterModel.getGroupId()) {
                    filterModel.setChecked(true);
                }
            }
        }

        mListFilter.setOnItemClickListener((parent, view, position, id) -> {
            List<SourceFilterModel> filterItems =
                    SourceFilterListModel.getInstance(mSrcFilterType).getFilterList();

            SourceFilterModel model = filterItems.get(position);

            for (SourceFilterModel filterModel : filterItemList) {
                filterModel.setChecked(false);
            }

            model.setChecked(true);
        });
    }
}
