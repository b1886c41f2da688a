/*
 * Lists connection profiles in three row kinds, chosen by each ProfileModel's type value: section
 * headers, history entries and servers found on the LAN. Callers grow the list with addHeader,
 * addProfile and addProfiles. These change the same list handed to ArrayAdapter, so getCount,
 * getItem and ArrayAdapter.remove all see the same rows. getView inflates a layout per row type,
 * caches its views in a ViewHolder through the view tag, then setQuickAction fills them. History
 * rows offer a delete popup that removes the row and reports the deletion to the hosting
 * ProfileListActivity.
 */
package com.zalvono.dscam.adapters;

import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.zalvono.dscam.R;
import com.zalvono.dscam.activities.ProfileListActivity;
import com.zalvono.dscam.models.ProfileModel;

import java.util.List;
import java.util.Locale;

public class ProfileListAdapter extends ArrayAdapter<ProfileModel> {
    /**
     * getItemViewType returns ProfileType.getValue() and getView switches on these constants, so
     * those values must equal these numbers and stay within 0 to TYPE_MAX_COUNT - 1, which is 0 to
     * 2.
     */
    private static final int TYPE_HEADER = 0;
    private static final int TYPE_HISTORY = 1;
    private static final int TYPE_DS_IN_LAN = 2;
    private static final int TYPE_MAX_COUNT = TYPE_DS_IN_LAN + 1;

    private final Context context;
    /**
     * The same list instance given to super, so direct adds here and ArrayAdapter.remove act on
     * one shared list.
     */
    private final List<ProfileModel> profiles;

    private class ViewHolder {
        TextView textTitle;
        TextView textValue;
        ImageView imgBtnOption;
    }

    public ProfileListAdapter(Context context, List<ProfileModel> profiles) {
        super(context, R.layout.item_profile, profiles);
        this.context = context;
        this.profiles = profiles;
    }

    /**
     * Returns the new header's index; for example, with 3 rows already present it returns 3.
     */
    public int addHeader(final String title) {
        ProfileModel profileVo = new ProfileModel();
        profileVo.setType(ProfileListActivity.ProfileType.PROFILE_HEADER);
        profileVo.setName(title);
        profiles.add(profileVo);
        return profiles.size() - 1;
    }

    public void addProfile(ProfileModel profileVo) {
        profiles.add(profileVo);
    }

    public void addProfiles(List<ProfileModel> profileVos) {
        profiles.addAll(profileVos);
    }

    /**
     * LAN profiles count as headers here alongside PROFILE_HEADER; isHistoryHeader and
     * isDSInLanHeader tell the two apart.
     */
    public boolean isHeader(ProfileModel profileVo) {
        return profileVo.getType() == ProfileListActivity.ProfileType.PROFILE_HEADER || profileVo.getType() == ProfileListActivity.ProfileType.PROFILE_DS_IN_LAN;
    }

    public boolean isHeader(int position) {
        ProfileModel profileVo = profiles.get(position);
        // A null element yields false instead of throwing; an out-of-range position still throws
        // from List.get.
        if (null != profileVo) {
            return profileVo.getType() == ProfileListActivity.ProfileType.PROFILE_HEADER || profileVo.getType() == ProfileListActivity.ProfileType.PROFILE_DS_IN_LAN;
        }
        return false;
    }

    public boolean isHistoryHeader(ProfileModel profileVo) {
        return profileVo.getType() == ProfileListActivity.ProfileType.PROFILE_HEADER;
    }

    public boolean isDSInLanHeader(ProfileModel profileVo) {
        return profileVo.getType() == ProfileListActivity.ProfileType.PROFILE_DS_IN_LAN;
    }

    @Override
    public int getItemViewType(int position) {
        return profiles.get(position).getType().getValue();
    }

    @Override
    public int getCount() {
        return profiles.size();
    }

    @Override
    public ProfileModel getItem(int position) {
        return profiles.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so ids change whenever rows are added or removed.
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return TYPE_MAX_COUNT;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        int rowType;

        LayoutInflater inflater = LayoutInflater.from(context);
        ProfileModel profileModel = profiles.get(position);
        rowType = getItemViewType(position);

        // ListView only passes back a recycled view of the same view type, so the cached holder
        // always matches rowType.
        if (convertView == null) {
            holder = new ViewHolder();
            switch (rowType) {
                case TYPE_HEADER:
                    convertView = inflater.inflate(R.layout.item_profile_hd, null);
                    holder.textTitle = convertView.findViewById(R.id.text_header);
                    break;
                case TYPE_HISTORY:
                case TYPE_DS_IN_LAN:
                    convertView = inflater.inflate(R.layout.item_profile, null);
                    holder.textTitle = convertView.findViewById(R.id.text_title);
                    holder.textValue = convertView.findViewById(R.id.text_value);
                    holder.imgBtnOption = convertView.findViewById(R.id.img_btn_options);
                    break;
            }
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Runs for both new and recycled views, so every field and listener is reset for the
        // current row.
        setQuickAction(profileModel, holder, rowType);

        return convertView;
    }

    private void setQuickAction(final ProfileModel profileModel, ViewHolder holder, int rowType) {
        switch (rowType) {
            case TYPE_HEADER:
                holder.textTitle.setText(profileModel.getName());
                break;
            case TYPE_HISTORY:
                holder.textTitle.setText(profileModel.getAddress());
                // Example: account "admin" with a stored password shows "admin / ********"; a
                // password with no account shows " / ********"; neither shows empty text.
                String infoValue = "";
                if (!TextUtils.isEmpty(profileModel.getAccount()))
                    infoValue += profileModel.getAccount();
                if (!TextUtils.isEmpty(profileModel.getPasswd()))
                    infoValue += " / " + "********";
                holder.textValue.setText(infoValue);
                holder.imgBtnOption.setVisibility(View.VISIBLE);
                // The listener is replaced on each bind, so it always captures the profile now
                // shown in this row.
                holder.imgBtnOption.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        PopupMenu popupMenu = new PopupMenu(context, v);
                        popupMenu.inflate(R.menu.popup_menu_delete);
                        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                            @Override
                            public boolean onMenuItemClick(MenuItem item) {
                                new AlertDialog.Builder(context)
                                        .setTitle(R.string.str_history)
                                        .setMessage(com.zalvono.string.R.string.remove_select)
                                        .setPositiveButton(context.getString(R.string.str_yes), new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {
                                                // Removes from the shared list, refreshes, then
                                                // notifies the activity; the cast requires the
                                                // adapter's context to be a ProfileListActivity.
                                                remove(profileModel);
                                                notifyDataSetChanged();
                                                ((ProfileListActivity) context).onDeleteSelectedHistory(profileModel);
                                            }

                                        }).setNegativeButton(context.getString(R.string.str_no), null).show();

                                return true;
                            }
                        });
                        popupMenu.show();
                    }

                });
                break;
            case TYPE_DS_IN_LAN:
                holder.textTitle.setText(profileModel.getName());
                long port = profileModel.getPort();
                String address = profileModel.getAddress();
                String tmpAddress;
                if (port != 5000L && address != null) {
                    String[] ipArrays = address.split(":");
                    if (ipArrays.length < 2) {
                        tmpAddress = String.format(Locale.getDefault(), "%s:%d", profileModel.getAddress(), port);
                    } else {
                        tmpAddress = address;
                    }
                } else {
                    tmpAddress = address;
                }
                // The formatted address is written back, so later binds find the colon and do not
                // append the port again.
                profileModel.setAddress(tmpAddress);
                holder.textValue.setText(tmpAddress);
                // LAN rows get no delete menu.
                holder.imgBtnOption.setVisibility(View.GONE);
                break;
        }
    }
}
