/*
 * A filter row that chooses the camera-list source: all, a recording server, or a group. When the
 * row is built, its initial text comes from CmsListModel, and the row may be hidden. Clicking
 * opens SourcePickerActivity with the current type and id. parse rebuilds a SourceParam from the
 * returned type ordinal and id, and updateOptionValue resolves that pair to a name through the CMS
 * and group singletons.
 */
package com.zalvono.dscam.filter;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.zalvono.dscam.R;
import com.zalvono.dscam.activities.SourcePickerActivity;
import com.zalvono.dscam.misc.Common;
import com.zalvono.dscam.models.CmsListModel;
import com.zalvono.dscam.models.CmsModel;
import com.zalvono.dscam.models.GroupListModel;
import com.zalvono.dscam.models.GroupModel;
import com.zalvono.dscam.models.SourceFilterListModel;
import com.zalvono.dscam.utils.SynoUtils;
import com.zalvono.svslib.core.util.SVSStringUtilsKt;

public class FilterOptionSource extends FilterOptionBase<FilterOptionSource.SourceParam> {
    TextView mTvSrcTitle;
    TextView mTvSrcDesc;

    public FilterOptionSource(Activity activity, optionRequestCode reqCode) {
        super(activity, reqCode);
        initView();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.item_settings_two_line;
    }

    @Override
    protected void addClickListener() {
        findViewById(R.id.layout_container).setOnClickListener(v -> {
            if (mData == null) {
                return;
            }
            Intent intent = new Intent(mFilterActivity, SourcePickerActivity.class);
            // This tells the picker that the request comes from camera-list filtering.
            intent.putExtra(SourcePickerActivity.SZK_SOURCE_FROM, SourceFilterListModel.SourceFilterType.CAMERALIST.ordinal());
            // The type is sent as an ordinal, and parse indexes SourceType.values() with it, so
            // both sides depend on the enum's declaration order.
            intent.putExtra(SourcePickerActivity.SZK_SOURCE_TYPE, mData.sourceType.ordinal());
            intent.putExtra(SourcePickerActivity.SZK_SOURCE_ID, mData.sourceId);
            SynoUtils.startActivityForResultWithFlag("FilterOptionSource", mFilterActivity, intent, mRequestCode);
        });
    }

    @Override
    protected void updateOptionValue() {
        if (mData == null) {
            return;
        }
        final String desc;
        // ALL shows "all". SERVER shows localhost for id 0, the server name for a known id, and
        // blank otherwise. GROUP shows the group name when known, and blank otherwise. Any other
        // type shows blank.
        if (Common.SourceType.ALL.equals(mData.sourceType)) {
            desc = SVSStringUtilsKt.str(R.string.str_all, getContext());
        } else if (Common.SourceType.SERVER.equals(mData.sourceType)) {
            int cmsId = mData.sourceId;
            // The lookup runs before the id check, but its result is used only for nonzero ids.
            CmsModel cmsModel = CmsListModel.getInstance().getCmsMap().get(cmsId);
            // Id 0 stands for the local host, so it is shown as localhost whatever the CMS map
            // holds.
            if (cmsId == 0) {
                desc = SVSStringUtilsKt.str(R.string.localhost, getContext());
            } else if (cmsModel != null) {
                desc = cmsModel.getName();
            } else {
                desc = "";
            }
        } else if (Common.SourceType.GROUP.equals(mData.sourceType)) {
            int groupId = mData.sourceId;
            GroupModel groupModel = GroupListModel.getInstance().getGroupMap().get(groupId);
            if (groupModel != null){
                desc = groupModel.getName();
            } else {
                desc = "";
            }
        } else {
            desc = "";
        }
        mTvSrcDesc.setText(desc);
    }

    @Override
    public SourceParam parse(Intent intent, int requestCode) {
        // A missing type extra defaults to ordinal 0. An int outside the range of values() throws
        // ArrayIndexOutOfBoundsException.
        Common.SourceType sourceType = Common.SourceType.values()[intent.getIntExtra(SourcePickerActivity.SZK_SOURCE_TYPE, 0)];
        int sourceId = intent.getIntExtra(SourcePickerActivity.SZK_SOURCE_ID, 0);
        return new SourceParam(sourceType, sourceId);
    }

    private void initView() {
        mTvSrcTitle = findViewById(R.id.text_first_line);
        mTvSrcDesc = findViewById(R.id.text_second_line);

        mTvSrcTitle.setText(R.string.str_source);

        // Set the initial value
        CmsListModel cmsListModel = CmsListModel.getInstance();
        // With CMS disabled, localhost is the only possible source.
        if (!cmsListModel.isCmsEnabled()) {
            mTvSrcDesc.setText(R.string.localhost);
        } else {
            // Hide layout if no Recording Server found
            int firstServerID = cmsListModel.getFirstRecordingServerId();
            // -1 hides the row, 0 shows localhost, and any other id shows that server's name if it
            // is in the map. If it is not, the description stays blank.
            if (firstServerID == -1) {
                // Nothing in this class makes the row visible again; updateOptionValue changes
                // only the text.
                this.setVisibility(View.GONE);
            } else if (firstServerID == 0) {
                mTvSrcDesc.setText(R.string.localhost);
            } else {
                CmsModel cmsModel = cmsListModel.getCmsMap().get(firstServerID);
                if (cmsModel != null) {
                    mTvSrcDesc.setText(cmsModel.getName());
                }
            }
        }
    }

    public static class SourceParam {
        public Common.SourceType sourceType;
        public int sourceId;

        public SourceParam(Common.SourceType sourceType, int sourceId) {
            this.sourceType = sourceType;
            this.sourceId = sourceId;
        }
    }
}
