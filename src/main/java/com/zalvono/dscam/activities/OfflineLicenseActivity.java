/*
 * Shows offline license records in one container that swaps between two fragments, a list and a
 * detail view. onCreate creates both fragments once and puts the list in the container.
 * onClickItem hands a record to the detail fragment and then swaps that fragment in. The detail
 * fragment keeps the record and a dirty flag, and it redraws its fields on resume only while that
 * flag is set. Up navigation from the details swaps the list back in, and from the list it closes
 * the screen. The list fragment's options item and its empty-state button both open a popup that
 * starts the add or delete flow.
 */
package com.zalvono.dscam.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.StringRes;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.zalvono.dscam.R;
import com.zalvono.dscam.misc.App;
import com.zalvono.dscam.offlinelicense.OfflineLicenseData;
import com.zalvono.dscam.ui.DisplayField;
import com.zalvono.dscam.ui.TextField;
import com.zalvono.dscam.utils.SynoUtils;
import com.zalvono.dscam.views.OfflineLicenseListView;
import com.zalvono.dscam.widgets.OfflineLicenseMoreWindow;

public class OfflineLicenseActivity extends ToolbarActivity {
    /**
     * Filled by ButterKnife.bind in onCreate, which has to run before setSupportActionBar uses
     * this field.
     */
    @BindView(R.id.offline_license_tool_bar) Toolbar mToolBar;

    /**
     * Both fragments are created once in onCreate and reused for every swap, so the detail
     * fragment keeps the last record given to it.
     */
    OfflineLicenseListFragment mListFragment;
    OfflineLicenseInfoFragment mInfoFragment;

    /**
     * Hosts the license list view and an options item whose visibility follows whether the list is
     * empty.
     */
    public static class OfflineLicenseListFragment extends Fragment {
        private MenuItem optionsMenuItem;

        @BindView(R.id.fragment_offline_license_list)
        OfflineLicenseListView mListView;

        @Override
        public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
            // setHasOptionsMenu makes the host call onCreateOptionsMenu for this fragment.
            setHasOptionsMenu(true);
            // The inflated root is the list view itself. The fragment is handed to it before
            // binding so the view can call back into this fragment, and binding against this root
            // fills mListView.
            final OfflineLicenseListView listView = (OfflineLicenseListView) inflater.inflate(R.layout.fragment_offline_license_list, container, false);
            listView.setFragment(this);
            ButterKnife.bind(this, listView);
            return listView;
        }

        @Override
        public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
            inflater.inflate(R.menu.menu_offline_license, menu);
            // Kept so the update listener can toggle it later; the item starts hidden while the
            // list has no entries.
            optionsMenuItem = menu.findItem(R.id.options);
            optionsMenuItem.setVisible(!mListView.isEmpty());
            super.onCreateOptionsMenu(menu, inflater);
        }

        @Override
        public void onViewCreated(View view, Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);
            // The update listener keeps the options item in step with the list, hidden while empty
            // and shown once entries exist. optionsMenuItem is null until the menu has been
            // created, hence the null check.
            if (mListView != null) {
                mListView.setOnUpdateListener(listView -> {
                    if (optionsMenuItem != null) {
                        optionsMenuItem.setVisible(!listView.isEmpty());
                    }
                });
                // The empty-state button opens the same popup as the options item, so add and
                // delete stay reachable while that item is hidden.
                mListView.setOnEmptyStyleButtonListener(v -> showLicenseMenu());
            }
        }

        @Override
        public boolean onOptionsItemSelected(MenuItem item) {
            final int id = item.getItemId();
            if (id == R.id.options) {
                showLicenseMenu();
                return true;
            }
            return super.onOptionsItemSelected(item);
        }

        /**
         * The popup needs a host activity, so nothing happens while the fragment is detached; the
         * popup is anchored to the list view.
         */
        private void showLicenseMenu() {
            if (getActivity() == null) {
                return;
            }
            new OfflineLicenseMoreWindow(getActivity(), new OfflineLicenseMoreWindow.MenuClickListener() {
                @Override
                public void onAddLicenseClicked() {
                    // The add path opens the license agreement screen with activateMode set to
                    // true.
                    Intent intent = new Intent(App.getContext(), LicenseAgreementOfflineActivity.class).putExtra("activateMode", true);
                    SynoUtils.startActivityWithFlag("OfflineLicenseActivity", OfflineLicenseListFragment.this, intent);
                }

                @Override
                public void onDeleteLicenseClicked() {
                    // The delete path goes through the profile list in activating, history-only
                    // mode with activateMode false. ProfileListActivity passes that flag on to
                    // LicenseOfflineInfoActivity when a profile is picked.
                    Intent intent = new Intent(App.getContext(), ProfileListActivity.class).setAction(ProfileListActivity.ACTION_ACTIVATING).putExtra(ProfileListActivity.HISTORY_ONLY, true).putExtra("activateMode", false);
                    SynoUtils.startActivityWithFlag("OfflineLicenseActivity", OfflineLicenseListFragment.this, intent);
                }
            }).showPopupWindow(mListView);
        }
    }

    /**
     * Displays one record's state, operation, address, serial and masked license keys.
     */
    public static class OfflineLicenseInfoFragment extends Fragment {
        private TextField mState;
        private TextField mOperation;
        private TextField mAddress;
        private TextField mSerial;
        private TextField mKey;
        private TextView mStatusDesc;
        private LinearLayout mKeyContainer;

        /**
         * Set when a new record arrives and cleared after a redraw, so onResume rewrites the views
         * only when the record has changed; it starts as true.
         */
        private Boolean blDataChanged;
        private OfflineLicenseData mData;

        public OfflineLicenseInfoFragment() {
            blDataChanged = true;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
            final View fragmentHolder = inflater.inflate(R.layout.fragment_offline_license_info, container, false);

            mState = fragmentHolder.findViewById(R.id.state);
            mOperation = fragmentHolder.findViewById(R.id.operation_type);
            mAddress = fragmentHolder.findViewById(R.id.address);
            mSerial = fragmentHolder.findViewById(R.id.serial);
            mKey = fragmentHolder.findViewById(R.id.key);
            mStatusDesc = fragmentHolder.findViewById(R.id.state_description);
            mKeyContainer = fragmentHolder.findViewById(R.id.key_container);

            return fragmentHolder;
        }

        /**
         * The views may not exist yet when this is called, so it only stores the record and marks
         * it for the next onResume.
         */
        private void setData(OfflineLicenseData data) {
            mData = data;
            blDataChanged = true;
        }

        @Override
        public void onResume() {
            super.onResume();

            if (blDataChanged) {
                updateView();
            }
        }

        private void updateView() {
            // With no record yet, the views keep their layout defaults and the flag stays set.
            if (mData == null)
                return;

            OfflineLicenseData.STATE state = mData.getState();
            OfflineLicenseData.OPERATION operation = mData.getOperation();
            String date = SynoUtils.getDateText(mData.getActionDate());

            mState.setText(getStateString(state, date));
            mOperation.setText(getOperationString(operation));
            // The warning text applies only while importing; for every other state the description
            // view is hidden.
            if (state == OfflineLicenseData.STATE.IMPORTING) {
                mStatusDesc.setText(getStateDesc(operation));
            }
            else {
                mStatusDesc.setVisibility(View.GONE);
            }

            mAddress.setText(mData.getIP());
            mSerial.setText(mData.getSerialNo());
            // The first key field is cleared so the loop below can tell whether the first valid
            // key has been placed yet.
            mKey.setText("");

            for (String keyString : mData.getKey()) {
                // Non-word characters such as dashes and spaces are stripped, and only keys with
                // exactly 20 remaining characters are shown. For example, ABCDE-FGHIJ-KLMNO-PQRST
                // becomes a 20-character string and is displayed as ABCDE - ***** - ***** - PQRST.
                keyString = keyString.replaceAll("\\W+", "");
                if (keyString.length() != 20) {
                    continue;
                }

                String displayString = keyString.substring(0, 5) + " - ***** - ***** - " + keyString.substring(15, 20);
                // The first valid key goes into the existing field. Each later key gets a new
                // DisplayField, appended to the key container with a top margin.
                if (mKey.isEmpty()) {
                    mKey.setText(displayString);
                }
                else {
                    DisplayField displayField = new DisplayField(getContext());
                    LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    param.setMargins(0, SynoUtils.getDimension(R.dimen.license_key_info_margin), 0, 0);

                    displayField.setText(displayString);
                    displayField.setLayoutParams(param);
                    mKeyContainer.addView(displayField);
                }
            }

            // Cleared only after the views have been filled from the record.
            blDataChanged = false;
        }

        /**
         * Importing and incompatible states show no date. Canceled and imported states append " -
         * " and the formatted action date to their label. Any other state gives an empty string.
         */
        private String getStateString(OfflineLicenseData.STATE state, String dataString) {
            switch (state) {
                case IMPORTING:
                    return SynoUtils.getString(R.string.status_importing);
                case INCOMPATIBLE:
                    return SynoUtils.getString(R.string.status_failed);
                case CANCELED:
                    return SynoUtils.getString(R.string.status_canceled) + " - " + dataString;
                case IMPORTED:
                    return SynoUtils.getString(R.string.status_imported) + " - " + dataString;
                default:
                    return "";
            }
        }

        /**
         * Returns a resource id, not text. DEL gives the deactivation warning, while ADD and any
         * other operation give the activation warning.
         */
        @StringRes
        private int getStateDesc(OfflineLicenseData.OPERATION operation) {
            switch (operation) {
                case DEL:
                    return R.string.offline_license_deactivation_warning;
                case ADD:
                default:
                    return R.string.offline_license_activation_warning;
            }
        }

        /**
         * Operations other than ADD and DEL give an empty string.
         */
        private String getOperationString(OfflineLicenseData.OPERATION operation) {
            switch (operation) {
                case ADD:
                    return SynoUtils.getString(R.string.str_add);
                case DEL:
                    return SynoUtils.getString(R.string.str_delete);
                default:
                    return "";
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_offline_license);
        ButterKnife.bind(this);

        setSupportActionBar(mToolBar);
        setDisplayShowTitleEnabled(false);
        setDisplayHomeAsUpEnabled(true);

        // Created once here; onClickItem and goBack swap these same instances in and out of the
        // single container.
        mListFragment = new OfflineLicenseListFragment();
        mInfoFragment = new OfflineLicenseInfoFragment();

        getSupportFragmentManager().beginTransaction()
                .replace(R.id.offline_license_container, mListFragment)
                .commit();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final int id = item.getItemId();
        // The up arrow goes through goBack, so it steps from details back to the list before it
        // leaves the screen.
        if (id == android.R.id.home) {
            goBack();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * The record is stored first so the detail fragment's next onResume draws it; the replace then
     * swaps the list out for the details.
     */
    public void onClickItem(OfflineLicenseData data) {
        mInfoFragment.setData(data);
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.offline_license_container, mInfoFragment)
                .commit();
    }

    /**
     * isVisible is true only while the detail fragment is added and shown. In that case up returns
     * to the list; otherwise it closes the screen.
     */
    private void goBack() {
        if (mInfoFragment.isVisible()) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.offline_license_container, mListFragment)
                    .commit();
        }
        else {
            finish();
        }
    }
}
