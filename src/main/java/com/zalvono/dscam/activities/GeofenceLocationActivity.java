/*
 * Lets the user place a home geofence centre and radius on a Google map and save them. Latitude,
 * longitude and radius are loaded from HomeModePrefUtils into fields. Camera drags, address
 * search, the current-position lookup and the radius dialog all change those fields, and
 * drawMarkerAndOverlay redraws the single marker and circle from them. Only admins get the search
 * field, the radius dialog, the current-position button and the save actions. Saving writes the
 * prefs, runs SrvHomeModeSaveGeofenceTask, restarts geofence monitoring when it completes, and
 * closes the screen.
 */
package com.zalvono.dscam.activities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.app.AlertDialog;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.zalvono.dscam.R;
import com.zalvono.dscam.homemode.GeoLocationManager;
import com.zalvono.dscam.homemode.HomeModeManager;
import com.zalvono.dscam.homemode.HomeModePrefUtils;
import com.zalvono.dscam.tasks.homemode.SrvHomeModeSaveGeofenceTask;
import com.zalvono.dscam.utils.HomeModeUtils;
import com.zalvono.dscam.utils.SynoUtils;
import com.zalvono.dscam.views.HomeModeRadiusListView;
import com.zalvono.svslib.core.util.LogUtility;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

public class GeofenceLocationActivity extends ToolbarActivity implements OnMapReadyCallback {
    /**
     * Zoom used for a radius of DEFAULT_RADIUS when the view is reset; other radii divide it by
     * getZoomScaleRatio.
     */
    private final static float DEFAULT_ZOOM = 17f;
    private final static float NAVI_BLUE = 195f;
    /**
     * Reference radius for the zoom calculation, so a stored radius equal to it opens at exactly
     * DEFAULT_ZOOM.
     */
    private final static int DEFAULT_RADIUS = 100;

    protected TextView mPinHintPanel;
    protected EditText mSearchAddressText;
    protected TextView mViewAddressText;
    protected ImageButton mCurrentPosButton;
    protected RelativeLayout mRadiusLayout;
    protected TextView mRadiusText;

    private TextView mAddressText;
    /**
     * Cleared in onPause so a one-shot location result arriving later is ignored; set again when
     * the location-settings prompt returns RESULT_OK.
     */
    private boolean mNeedUpdateLastPosition = true;
    /**
     * True while the location-settings check started by updatePosition is pending, which keeps
     * onPause from finishing the screen while the system prompt covers it.
     */
    private boolean mCheckingLocationSettings = false;
    /**
     * Held as float like the HomeModePrefUtils values, so isDirty can compare them exactly.
     */
    private float mLatitude;
    private float mLongitude;
    private int mRadius;
    private Circle mCircle;
    private GoogleMap mMap;
    private Marker mMarker;

    private FusedLocationProviderClient mFusedLocationClient;
    private LocationRequest mLocationRequest;
    private LocationCallback mLocationCallback;

    /**
     * Home mode data changes redraw with ratio 1, which keeps the user's current zoom.
     */
    private final HomeModeManager.HomeModeDataChangedListener mLocationListener = () -> update(1);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                // With unsaved changes an admin is asked first: yes saves, and the save task
                // finishes the screen; no discards and finishes.
                if (isDirty() && SynoUtils.isUserAdmin()) {
                    SynoUtils.getConfirmDialogBuilder(GeofenceLocationActivity.this, R.string.location,
                            R.string.common_confirm_save, R.string.str_yes, R.string.str_no,
                            (dialog, which) -> saveGeofenceParam(),
                            (dialog, which) -> finish())
                            .show();
                } else {
                    finish();
                }
            }
        });
        // The views must exist before initData, which fills and wires them.
        intView();
        initData();
        mFusedLocationClient = LocationServices.getFusedLocationProviderClient(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // A legal stored coordinate resets the camera to the radius-scaled default zoom (ratio 0);
        // otherwise the current zoom is kept (ratio 1). Nothing is drawn until onMapReady has set
        // mMap.
        update(HomeModeUtils.isCurCoordinateLegal() ? 0 : 1);
        HomeModeManager.getInstance().startPolling();
        HomeModeManager.getInstance().addLocationChangedListener(mLocationListener);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops a pending one-shot location result from refreshing the position. The screen
        // finishes whenever it is paused, so unsaved edits do not survive leaving it, except
        // under the prompt to turn location on, whose answer comes back to onActivityResult.
        mNeedUpdateLastPosition = false;
        HomeModeManager.getInstance().stopPolling();
        HomeModeManager.getInstance().removeLocationChangedListener(mLocationListener);

        // Leaving the screen discards it, except during the location-settings prompt.
        if (!mCheckingLocationSettings) finish();
    }

    @Override
    protected void onDestroy() {
        // Drops a one-shot location request that has not delivered yet.
        if (mLocationCallback != null) {
            mFusedLocationClient.removeLocationUpdates(mLocationCallback);
            mLocationCallback = null;
        }
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Non-admins get no save button.
        if (!SynoUtils.isUserAdmin()) return super.onCreateOptionsMenu(menu);

        getMenuInflater().inflate(R.menu.menu_text, menu);
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            if (item.getItemId() == R.id.menu_text_btn) {
                View view = item.getActionView();
                if (view != null) {
                    view.setOnClickListener(v -> {
                        // With nothing changed, the button behaves like back, which then simply
                        // finishes.
                        if (isDirty()) {
                            saveGeofenceParam();
                        } else {
                            onBackPressed();
                        }
                    });
                }
            }
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;
        mMap.getUiSettings().setAllGesturesEnabled(true);
        // While the map is dragged the marker follows the camera target and the circle is hidden;
        // the hidden circle marks the position as being moved.
        mMap.setOnCameraMoveListener(() -> {
            LatLng curDragPosition = new LatLng(mMap.getCameraPosition().target.latitude,
                    mMap.getCameraPosition().target.longitude);
            if (mMarker != null) mMarker.setPosition(curDragPosition);
            if (mCircle != null && mCircle.isVisible()) {
                mCircle.setVisible(false);
            }
        });
        // When movement stops after a drag (circle hidden or absent), the marker's position
        // becomes the new location.
        mMap.setOnCameraIdleListener(() -> {
            if (mMarker != null && (mCircle == null || !mCircle.isVisible())) {
                setLocation(mMarker.getPosition());
            }
        });
        // Without a legal stored coordinate, the device's current position is fetched instead.
        if (HomeModeUtils.isCurCoordinateLegal()) {
            drawMarkerAndOverlay(0);
        } else {
            updatePosition();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 is the one passed to showLocationEnableChecker in updatePosition. Any
        // answer ends the check, but only RESULT_OK retries the position lookup.
        if (requestCode == 1) mCheckingLocationSettings = false;
        if (requestCode == 1
                && resultCode == Activity.RESULT_OK) {
            mNeedUpdateLastPosition = true;
            updatePosition();
        }
    }

    private void intView() {
        setContentView(R.layout.activity_container);
        setToolBar(R.id.toolbar);
        setDisplayHomeAsUpEnabled(true);
        setTitle(getString(R.string.location));

        View contentView = LayoutInflater.from(this).inflate(R.layout.geofence_location,
                findViewById(R.id.container));
        mViewAddressText = contentView.findViewById(R.id.address_text);
        mSearchAddressText = contentView.findViewById(R.id.search_text);
        mCurrentPosButton = contentView.findViewById(R.id.get_current_pos_btn);
        mRadiusLayout = contentView.findViewById(R.id.detection_radius_layout);
        mPinHintPanel = contentView.findViewById(R.id.pin_hint_panel);
        mRadiusText = contentView.findViewById(R.id.detection_radius_text);
    }

    private void initData() {
        mLatitude = HomeModePrefUtils.getLatitude();
        mLongitude = HomeModePrefUtils.getLongitude();
        mRadius = HomeModePrefUtils.getRadius();

        initAddressText();
        initGoogleMap();

        if (!SynoUtils.isUserAdmin()) {
            mPinHintPanel.setText(R.string.tip_set_home_priv);
            mPinHintPanel.setVisibility(View.VISIBLE);
        }

        if (SynoUtils.isUserAdmin()) {
            mRadiusLayout.setOnClickListener(v -> showRadiusDialog());
            mCurrentPosButton.setOnClickListener(v -> updatePosition());
        } else {
            mRadiusLayout.setClickable(false);
            mCurrentPosButton.setVisibility(View.GONE);
        }
    }

    private void initAddressText() {
        boolean isAdmin = SynoUtils.isUserAdmin();
        mSearchAddressText.setVisibility(isAdmin ? View.VISIBLE : View.GONE);
        mViewAddressText.setVisibility(isAdmin ? View.GONE : View.VISIBLE);
        // Points at whichever address view is visible, so updateAddressText writes to the right
        // one.
        mAddressText = isAdmin ? mSearchAddressText : mViewAddressText;
        if (isAdmin) {
            mSearchAddressText.setOnEditorActionListener((v, actionId, event) -> {
                // Only non-empty text is geocoded. Returning false leaves the editor's default
                // action handling in place.
                if (v.getText().length() > 0) {
                    onQueryTextSubmit(v.getText().toString());
                }
                return false;
            });
        }
    }

    private void initGoogleMap() {
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
        mapFragment.getMapAsync(this);
    }

    private void update(float scaleRatio) {
        updateAddressText();
        updateRadiusText();
        drawMarkerAndOverlay(scaleRatio);
    }

    private void onQueryTextSubmit(String query) {
        String location = query.trim();
        List<Address> addressList = null;

        Geocoder geocoder = new Geocoder(this, Locale.getDefault());
        try {
            // Takes the single best match. With no match or an IOException, the location stays
            // unchanged.
            addressList = geocoder.getFromLocationName(location, 1);
            if (addressList != null && !addressList.isEmpty()) {
                mLatitude = (float) addressList.get(0).getLatitude();
                mLongitude = (float) addressList.get(0).getLongitude();
                updateRadiusText();
                // Ratio 0 recentres at the default zoom scaled for the current radius.
                drawMarkerAndOverlay(0);
            }
        } catch (IOException e) {
        }
    }

    private void updatePosition() {
        // Set before the check starts so the pause caused by the system prompt does not finish the
        // screen; both the success and failure callbacks clear it.
        mCheckingLocationSettings = true;
        HomeModeUtils.showLocationEnableChecker(this,
                locationSettingsResponse -> {
                    mCheckingLocationSettings = false;
                    updateLastLocation();
                }, e -> mCheckingLocationSettings = false, 1);
    }

    private void updateLastLocation() {
        // A cached last location is used directly. If there is none, a one-shot update is
        // requested, and its callback runs this method again.
        mFusedLocationClient.getLastLocation()
                .addOnSuccessListener(this, location -> {
                    if (location != null) {
                        updateWithNewLocation(location);
                    } else {
                        mFusedLocationClient.requestLocationUpdates(getLocationRequest(), getLocationCallback(),
                                Looper.myLooper());
                    }
                    // Ensures a marker is shown even before any location arrives, using whatever
                    // coordinates the fields hold.
                    if (mMarker == null) drawMarkerAndOverlay(1);
                })
                .addOnFailureListener(this, e -> LogUtility.e(getTagName(), "Get last location failed", e));
    }

    private void setLocation(LatLng center) {
        mLatitude = (float) center.latitude;
        // Called from the camera-idle listener, so the new centre comes from the marker that
        // followed the drag.
        mLongitude = (float) center.longitude;

        updateAddressText();
        // Update the radius overlay after 300ms
        Handler mainThreadHandler = new Handler(Looper.getMainLooper());
        // Redraws 300 ms later at the current zoom, which makes the hidden circle visible again
        // around the new centre.
        mainThreadHandler.postDelayed(() -> drawMarkerAndOverlay(1), 300);
    }

    private void updateWithNewLocation(final Location latestLocation) {
        mLatitude = (float) latestLocation.getLatitude();
        mLongitude = (float) latestLocation.getLongitude();

        updateAddressText();
        // Ratio 0 recentres at the default zoom for the radius.
        drawMarkerAndOverlay(0);
    }

    /**
     * scaleRatio 0 means reset: the ratio is computed for mRadius against DEFAULT_RADIUS and
     * applied to DEFAULT_ZOOM. Any other value divides the current camera zoom. For a radius of
     * 200, the ratio is 1.06^log2(2) = 1.06, so the zoom is 17 / 1.06 ≈ 16.04. For 400 it is 17 /
     * 1.1236 ≈ 15.13; for 50 it is 17 / 0.9434 ≈ 18.02.
     */
    private void drawMarkerAndOverlay(float scaleRatio) {
        if (mMap == null) return;

        LatLng latLng = new LatLng(mLatitude, mLongitude);
        float zoom;
        if (scaleRatio == 0) {
            scaleRatio = getZoomScaleRatio(DEFAULT_RADIUS, mRadius);
            zoom = DEFAULT_ZOOM;
        } else {
            zoom = mMap.getCameraPosition().zoom;
        }
        float scale = (zoom / scaleRatio);
        CameraPosition cameraPosition = new CameraPosition.Builder().zoom(scale).target(latLng).build();

        // Clearing first keeps exactly one marker and one circle on the map.
        mMap.clear();
        mMarker = mMap.addMarker(new MarkerOptions()
                .position(latLng)
                .draggable(false));
        mMap.moveCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
        // Consuming marker clicks suppresses the map's default behaviour of centring the camera
        // and opening an info window.
        mMap.setOnMarkerClickListener(marker -> true);

        CircleOptions circleOptions = new CircleOptions()
                .center(latLng)
                .radius(mRadius)
                .strokeWidth(2.0f)
                .strokeColor(Color.argb(128, 128, 128, 128))
                .fillColor(Color.argb(80, 153, 153, 255));
        mCircle = mMap.addCircle(circleOptions);
    }

    private float getZoomScaleRatio(int srcRadius, int dstRadius) {
        // Computes 1.06 raised to log2(dst/src): each doubling of the radius multiplies the ratio
        // by 1.06, and each halving divides it by 1.06. Equal radii give 1, leaving the zoom
        // unchanged.
        return (float) (Math.pow(1.06, Math.log((float) dstRadius / (float) srcRadius) / Math.log(2)));
    }

    private void updateRadiusText() {
        mRadiusText.setText(HomeModeUtils.getDetectionRadiusString(mRadius, false));
    }

    private void updateAddressText() {
        mAddressText.setText(HomeModeUtils.getAddressText(this.mLatitude, this.mLongitude));
    }

    private void showRadiusDialog() {
        HomeModeRadiusListView homeModeRadiusListView = (HomeModeRadiusListView) View
                .inflate(this, R.layout.dialog_home_mode_radius_list, null);

        AlertDialog dialog = SynoUtils
                .getCustomTitleAlertDialog(this, R.string.radius, homeModeRadiusListView);

        ListView listView = homeModeRadiusListView.findViewById(R.id.radius_list);
        listView.setOnItemClickListener((parent, view, position, id) -> {
            HomeModeRadiusListView.RadiusAdapter adapter = (HomeModeRadiusListView.RadiusAdapter) (listView.getAdapter());
            HomeModeRadiusListView.HomeModeRadiusModel model = adapter.getItem(position);

            ((CheckedTextView) view.findViewById(R.id.name)).setChecked(true);
            int oldRadius = mRadius;
            // A null model keeps the old radius, so the ratio is 1 and the zoom stays put.
            // Otherwise the current zoom is divided by the old-to-new ratio; 100 to 200 divides it
            // by 1.06.
            mRadius = (model == null) ? oldRadius : model.radius;
            updateRadiusText();
            drawMarkerAndOverlay(getZoomScaleRatio(oldRadius, mRadius));

            dialog.dismiss();
        });

        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
        // Marks the list entry that matches the radius in effect.
        homeModeRadiusListView.setCheckedByRadius(mRadius);
    }

    private boolean isDirty() {
        // Exact float comparison against the saved prefs; any drag that moves the centre counts as
        // a change.
        return mLatitude != HomeModePrefUtils.getLatitude()
                || mLongitude != HomeModePrefUtils.getLongitude()
                || mRadius != HomeModePrefUtils.getRadius();
    }

    private void saveGeofenceParam() {
        // The local prefs are written before the server task runs.
        HomeModePrefUtils.setLatitude(mLatitude);
        HomeModePrefUtils.setLongitude(mLongitude);
        HomeModePrefUtils.setRadius(mRadius);
        showProgressDialog();
        new SrvHomeModeSaveGeofenceTask()
                .setOnCompleteListener(vo -> GeoLocationManager.getInstance().restartMonitoring())
                .setOnFinishListener(vo -> {
                    dismissProgressDialogIfNeed();
                    finish();
                })
                .execute();
    }

    //Get location data polling FusedLocationProviderClient
    private LocationRequest getLocationRequest() {
        // Built once: balanced-power updates every 10 s, expiring after 30 s.
        if (mLocationRequest == null) {
            mLocationRequest = new LocationRequest()
                    .setExpirationDuration(30 * 1000)   //30s timeout
                    .setInterval(10 * 1000)   // 10 seconds
                    .setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);
        }

        return mLocationRequest;
    }

    private LocationCallback getLocationCallback() {
        if (mLocationCallback == null) {
            mLocationCallback = new LocationCallback() {
                @Override
                public void onLocationResult(LocationResult locationResult) {
                    super.onLocationResult(locationResult);
                    // One-shot: the callback unregisters itself on the first result and clears the
                    // field, so the next getLocationCallback builds a fresh one.
                    mFusedLocationClient.removeLocationUpdates(this);
                    mLocationCallback = null;

                    // After onPause the result is dropped. Otherwise getLastLocation is queried
                    // again, and it should now hold this fix.
                    if (!mNeedUpdateLastPosition) return;

                    updateLastLocation();
                }
            };
        }

        return mLocationCallback;
    }
}
