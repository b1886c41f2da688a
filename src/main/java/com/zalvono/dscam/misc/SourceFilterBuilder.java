/*
 * Fills the shared source filter list for one screen type. The constructor fetches the list and
 * page-filter singletons for that type, resets the list, and appends a server section; for the
 * camera list it also appends a group section. Each section is a header entry followed by one
 * entry per source. An entry's checked state mirrors the saved page filter only when that filter's
 * source type matches the section.
 */
package com.zalvono.dscam.misc;

import com.zalvono.dscam.R;
import com.zalvono.dscam.models.CmsListModel;
import com.zalvono.dscam.models.CmsModel;
import com.zalvono.dscam.models.GroupListModel;
import com.zalvono.dscam.models.GroupModel;
import com.zalvono.dscam.models.SourceFilterListModel;
import com.zalvono.dscam.models.SourceFilterModel;
import com.zalvono.dscam.recording.RecPageFilterModel;
import com.zalvono.svslib.core.util.SVSStringUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class SourceFilterBuilder {

    /**
     * Server status codes; only NORMAL is used, to keep servers in any other state out of the
     * list.
     */
    private static final int API_SLAVEDS_ST_NORMAL = 0;
    private static final int API_SLAVEDS_ST_DISABLED = 1;
    private static final int API_SLAVEDS_ST_UNAUTHORIZED = 2;
    private static final int API_SLAVEDS_ST_DISCONNECTED = 3;
    private static final int API_SLAVEDS_ST_ERROR = 4;
    private final SourceFilterListModel.SourceFilterType mSrcFilterType;
    private SourceFilterListModel mSrcFilterListModel;
    private RecPageFilterModel mRecPageFilterModel;

    public SourceFilterBuilder(SourceFilterListModel.SourceFilterType type) {
        mSrcFilterType = type;
        // All work happens in the constructor, so creating a builder is what refreshes the list.
        init();
    }

    private void init() {
        mSrcFilterListModel = SourceFilterListModel.getInstance(mSrcFilterType);
        mRecPageFilterModel = RecPageFilterModel.getInstance(mSrcFilterType);
        // The reset comes before both appends, so the sections below build on the reset list.
        mSrcFilterListModel.resetFilterList();
        // CAMERALIST lists servers and then groups. RECLIST and EVENTLIST list servers only. Other types are
        // left with an empty list.
        switch (mSrcFilterType) {
            case CAMERALIST:
                updateServer();
                updateGroup();
                break;
            case RECLIST:
            case EVENTLIST:
                updateServer();
                break;
        }
    }

    private void updateServer() {
        CmsListModel cmsListModel = CmsListModel.getInstance();
        Iterator<CmsModel> cmsIterator = cmsListModel.getCmsMap().values().iterator();
        List<SourceFilterModel> filterList = new ArrayList<>();

        // With CMS on, each server in the map is a candidate; with it off, only the local host is
        // listed.
        if (true == cmsListModel.isCmsEnabled()) {
            while (cmsIterator.hasNext()) {
                CmsModel cm = cmsIterator.next();
                // Skips a server that is not NORMAL, is disabled, or has slave mode 1.
                if (API_SLAVEDS_ST_NORMAL != cm.getStatus() || !cm.isEnable() || cm.getSlaveMode() == 1) {
                    continue;
                }
                SourceFilterModel sfm = new SourceFilterModel();
                sfm.setServerId(cm.getId());
                // Server id 0 is labelled with the local host string instead of its stored name.
                if (0 == cm.getId())
                    sfm.setName(SVSStringUtils.getString(R.string.str_local_host));
                else
                    sfm.setName(cm.getName());
                sfm.setSourceType(Common.SourceType.SERVER);
                // When the saved filter is not by server, setChecked is never called and the entry
                // keeps its default check state.
                if (mRecPageFilterModel.getSourceType() == Common.SourceType.SERVER) {
                    if (cm.getId() == mRecPageFilterModel.getOwnerDsId()) {
                        sfm.setChecked(true);
                    } else {
                        sfm.setChecked(false);
                    }
                }
                filterList.add(sfm);
            }
        } else {
            SourceFilterModel sfm = new SourceFilterModel();
            sfm.setServerId(0);
            sfm.setName(SVSStringUtils.getString(R.string.str_local_host));
            sfm.setSourceType(Common.SourceType.SERVER);
            if (mRecPageFilterModel.getSourceType() == Common.SourceType.SERVER) {
                // Checked unless the saved owner id is non-zero; for example, owner 0 checks it
                // and owner 3 unchecks it.
                if (mRecPageFilterModel.getOwnerDsId() != 0) {
                    sfm.setChecked(false);
                } else {
                    sfm.setChecked(true);
                }
            }
            filterList.add(sfm);
        }

        // The header goes first, and only when there are entries. With CMS off there is always one
        // entry, so the header is always added. For example, CMS on with only the local host
        // normal gives [SERVER_HEADER, local host].
        if (!filterList.isEmpty()) {
            SourceFilterModel sfm = new SourceFilterModel();
            sfm.setSourceType(Common.SourceType.SERVER_HEADER);
            filterList.add(0, sfm);
        }

        mSrcFilterListModel.appendFilterList(filterList);
    }

    private void updateGroup() {
        // Groups are listed in the map's iteration order, with no status filtering.
        Iterator<GroupModel>groupIterator = GroupListModel.getInstance().getGroupMap().values().iterator();
        List<SourceFilterModel> filterList = new ArrayList<>();
        while (groupIterator.hasNext()) {
            GroupModel g = groupIterator.next();
            SourceFilterModel sfm = new SourceFilterModel();
            sfm.setName(g.getName());
            sfm.setGroupId(g.getId());
            sfm.setSourceType(Common.SourceType.GROUP);
            // As with servers, check state is set only when the saved filter is by group, matching
            // on group id.
            if (mRecPageFilterModel.getSourceType() == Common.SourceType.GROUP) {
                if (g.getId() == mRecPageFilterModel.getGroupId()) {
                    sfm.setChecked(true);
                } else {
                    sfm.setChecked(false);
                }
            }
            filterList.add(sfm);
        }
        // An empty group map appends nothing, not even a header.
        if (0 != filterList.size()) {
            SourceFilterModel sfm = new SourceFilterModel();
            sfm.setSourceType(Common.SourceType.GROUP_HEADER);
            filterList.add(0, sfm);
        }

        mSrcFilterListModel.appendFilterList(filterList);
    }
}
