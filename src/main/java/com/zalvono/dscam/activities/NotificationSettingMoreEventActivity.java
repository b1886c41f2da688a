/*
 * Shows one screen per notification event group, built from the filter list passed in the
 * launching intent. Tapping a group opens NotificationSettingEventActivity with that group's
 * events. Its result is written back into the shared list, and the screen is rebuilt. The activity
 * only hosts the fragment, which reads the same intent through getActivity().
 */
package com.zalvono.dscam.activities;

import android.content.Intent;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceFragment;
import android.preference.PreferenceScreen;

import com.zalvono.dscam.R;
import com.zalvono.dscam.utils.SynoUtils;
import com.zalvono.dscam.vos.svswebapi.notification.NotificationEventDefine;
import com.zalvono.dscam.vos.svswebapi.notification.SVSNotificationFilterGetVo.NotificationFilterListVo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class NotificationSettingMoreEventActivity extends ToolbarActivity{
    /**
     * Request code passed when a group screen is opened for a result.
     */
    private static final int MORE_REQUEST = 1000;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_container);
        setToolBar(com.zalvono.svslib.core.R.id.toolbar);
        setDisplayHomeAsUpEnabled(true);
        // The title comes from the EVENT_TITLE string extra set by whoever launched this activity.
        setTitle(getIntent().getStringExtra(NotificationSettingEventActivity.EVENT_TITLE));
        getFragmentManager().beginTransaction()
                .replace(com.zalvono.svslib.core.R.id.container, new NotificationSettingMoreEventFragment()).commit();
    }

    public static class NotificationSettingMoreEventFragment extends PreferenceFragment {
        /**
         * Full filter list from the launching intent. The per-group lists built below hold the
         * same element objects, and onActivityResult updates enabled flags here before each
         * rebuild.
         */
        ArrayList<NotificationFilterListVo> mList;
        private PreferenceCategory mRootPref = null;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            addPreferencesFromResource(R.xml.pref_notification_filter);
            mRootPref = (PreferenceCategory) findPreference("notification_filter");
            // Unchecked raw cast: the EVENT_LIST extra is expected to be an ArrayList of
            // NotificationFilterListVo.
            mList = (ArrayList) getActivity().getIntent().getSerializableExtra(NotificationSettingEventActivity.EVENT_LIST);
            prepareMorePreference();
        }

        private void prepareMorePreference() {
            // Clears the category first because this method runs again after each result, and old
            // screens would otherwise be duplicated.
            mRootPref.removeAll();
            // Buckets entries by group type, keeping their original order within each group.
            Map<NotificationEventDefine.NotificationGroupType, ArrayList<NotificationFilterListVo>> map = new HashMap<>();
            for (NotificationFilterListVo vo : mList) {
                if (map.get(vo.getGroupTypeEnum()) == null) {
                    map.put(vo.getGroupTypeEnum(), new ArrayList<>());
                }
                map.get(vo.getGroupTypeEnum()).add(vo);
            }

            // Fixed display order. A group type missing from this list is never shown, even when
            // mList has events for it.
            ArrayList<NotificationEventDefine.NotificationGroupType> groupList = new ArrayList<>();
            groupList.add(NotificationEventDefine.NotificationGroupType.SS_GROUP_IOMODULE);
            groupList.add(NotificationEventDefine.NotificationGroupType.SS_GROUP_IPSPEAKER);
            groupList.add(NotificationEventDefine.NotificationGroupType.SS_GROUP_VS);
            groupList.add(NotificationEventDefine.NotificationGroupType.SS_GROUP_SERVER);
            groupList.add(NotificationEventDefine.NotificationGroupType.SS_GROUP_ACS_CTRL);
            groupList.add(NotificationEventDefine.NotificationGroupType.SS_GROUP_EXT_DEVICE);
            groupList.add(NotificationEventDefine.NotificationGroupType.SS_GROUP_FACE);
            groupList.add(NotificationEventDefine.NotificationGroupType.SS_GROUP_VIDEO_ANALYTICS);
            groupList.add(NotificationEventDefine.NotificationGroupType.SS_GROUP_POS);
            groupList.add(NotificationEventDefine.NotificationGroupType.SS_GROUP_ARCHIVE);
            groupList.add(NotificationEventDefine.NotificationGroupType.SS_GROUP_CLIENT);

            boolean firstItem = true;
            for(NotificationEventDefine.NotificationGroupType type : groupList) {
                final ArrayList<NotificationFilterListVo> voList = map.get(type);
                // Groups with no events get no screen, so no empty entries appear.
                if (voList == null)
                    continue;

                PreferenceScreen screen = getPreferenceManager().createPreferenceScreen(getActivity());
                screen.setKey(type.getString());
                screen.setTitle(type.getString());
                // The summary is derived from the whole group list, so it changes when enabled
                // flags change.
                screen.setSummary(NotificationEventDefine.getEventSelectString(voList));
                screen.setOnPreferenceClickListener( preference -> {
                    // The child screen gets the group string as its action, the group's resource
                    // id as its title, and only this group's events as its list.
                    SynoUtils.startActivityForResultWithFlag("NotificationSettingMoreEventFragment", this,
                            new Intent(getActivity(), NotificationSettingEventActivity.class)
                                    .setAction(type.getString())
                                    .putExtra(NotificationSettingEventActivity.EVENT_TITLE, type.getResId())
                                    .putExtra(NotificationSettingEventActivity.EVENT_LIST, voList),
                            MORE_REQUEST);
                    return true;
                });
                // Dividers go only between screens. For example, three groups give screen,
                // divider, screen, divider, screen.
                if (firstItem) {
                    firstItem = false;
                } else {
                    insertDivider();
                }
                mRootPref.addPreference(screen);
            }
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            super.onActivityResult(requestCode, resultCode, data);
            ArrayList<NotificationFilterListVo> result = (ArrayList) data.getSerializableExtra(NotificationSettingEventActivity.EVENT_LIST);

            // Merges by event type. For each returned entry, the first mList item with the same
            // event type takes its enabled flag, and the inner loop then stops. Returned entries
            // with no match are ignored.
            for (NotificationFilterListVo vo : result) {
                for (NotificationFilterListVo item : mList) {
                    if (vo.getEventTypeEnum() == item.getEventTypeEnum()) {
                        item.setEnabled(vo.isEnabled());
                        break;
                    }
                }
            }
            // Rebuilds all screens so group summaries reflect the updated flags.
            prepareMorePreference();
        }

        /**
         * Adds a plain preference whose layout draws the separator between group screens.
         */
        private void insertDivider() {
            Preference preference = new Preference(getActivity());
            preference.setLayoutResource(R.layout.preference_divider);
            mRootPref.addPreference(preference);
        }
    }

}
