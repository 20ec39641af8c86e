/*
 * Lets the user pick one location on a map by typing an address, choosing a suggestion, tapping
 * the map or dragging the marker, then sends the address, latitude and longitude to
 * FixedLocationConfirmationActivity. onCreate builds the Play services client, the map fragment
 * and the search view, but the map itself only arrives in onMapReady, which installs the map
 * listeners. Suggestion lookups run in searchTask and forward lookups in geocodeTask, and each new
 * task cancels the one before it; reverse lookups run in LocationAddressTask. Geocode results,
 * taps, drags and reverse lookups all write the shared selection fields that onClick reads when OK
 * is pressed. Once the client is connected and permission is held, location updates are requested
 * only until the first one moves the camera.
 */
package com.miderel.fakegpslite.ui.fixed;

import android.content.Intent;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.arlib.floatingsearchview.FloatingSearchView;
import com.arlib.floatingsearchview.suggestions.model.SearchSuggestion;
import com.miderel.fakegpslite.R;
import com.miderel.fakegpslite.model.AddressItem;
import com.miderel.fakegpslite.util.AddressSearcher;
import com.miderel.fakegpslite.util.LocationUtils;
import com.miderel.fakegpslite.util.MapUtils;
import com.miderel.fakegpslite.util.UiUtils;
import com.miderel.fakegpslite.view.NoPaddingCardView;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public class FixedMapSelectorActivity extends AppCompatActivity implements
        View.OnClickListener,
        GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener,
        LocationListener,
        OnMapReadyCallback {

    /**
     * Holds this same instance, set in onCreate, and is passed as the Context to helpers,
     * background tasks and dialogs.
     */
    private AppCompatActivity activity;

    /**
     * Built in onCreate, connected in onStart and disconnected in onStop; onConnected then decides
     * whether to start location updates.
     */
    private GoogleApiClient apiClient;

    private FloatingSearchView searchView;

    private NoPaddingCardView mapTypeCard;

    /**
     * Assigned in onMapReady; marker always refers to the most recently added marker, replaced on
     * each tap or placed search result.
     */
    private GoogleMap map;
    private Marker marker;

    /**
     * Only the newest suggestion lookup matters; fetchSuggestions cancels the previous one before
     * starting another.
     */
    private AsyncTask<Void, Void, List<AddressItem>> searchTask;

    /**
     * Forward lookup of a typed or suggested address, cancelled by a newer geocodeAsync call or by
     * updateAddressAsync.
     */
    private AsyncTask<Void, Void, LatLng> geocodeTask;

    /**
     * Current selection, written by placeMarker, a map tap or a marker drag, and sent as extras by
     * onClick.
     */
    private double selectedLatitude;
    private double selectedLongitude;

    /**
     * Stays false until the first tap or successful geocode, and while it is false the OK button
     * only shows a snackbar.
     */
    private boolean locationSelected = false;
    /**
     * Reset on each tap, then overwritten by LocationAddressTask once its lookup returns for the
     * same point.
     */
    private String selectedAddress = "";

    /**
     * Replaced as a whole by each suggestion task that finishes without being cancelled.
     */
    private List<AddressItem> suggestions = new ArrayList<>();

    /**
     * Set after the first location update has moved the camera; onConnected checks it, so
     * reconnecting after onStop does not request updates again.
     */
    private boolean initialLocationSet = false;

    /**
     * Suggestion taps and typed searches both end in geocodeAsync with the text trimmed and any
     * trailing comma removed, so the marker shows the same cleaned string that was geocoded.
     */
    private void selectSuggestion(AddressItem item) {
        String address = item.formatAddress();
        address = address.trim();
        address = LocationUtils.stripTrailingComma(address);

        geocodeAsync(address);
    }

    /**
     * Applies the same cleanup as selectSuggestion, but to the raw query, when the search action
     * fires.
     */
    private void searchAddress(final String query) {
        String address = query;
        address = address.trim();
        address = LocationUtils.stripTrailingComma(address);

        geocodeAsync(address);
    }

    /**
     * Geocodes off the UI thread, then places the marker. A newer search, tap or drag cancels a
     * lookup still running, so its result is not placed.
     */
    private void geocodeAsync(final String address) {
        if (geocodeTask != null) {
            geocodeTask.cancel(true);
        }
        geocodeTask = new AsyncTask<Void, Void, LatLng>() {
            @Override
            protected LatLng doInBackground(Void... params) {
                // Runs on a pool thread; a null result means no match, and placeMarker turns it
                // into a snackbar.
                return MapUtils.geocodeAddress(activity, address);
            }

            @Override
            protected void onPostExecute(LatLng latLng) {
                // Runs on the UI thread, so placeMarker can touch the map and the selection fields
                // directly.
                placeMarker(address, latLng);
            }
        };
        // The thread pool lets this lookup run alongside a suggestion lookup instead of waiting
        // behind it on the serial executor.
        geocodeTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * On a match, this replaces the selection with the geocoded point and the given address, adds
     * one marker there and moves the camera to it. On null, the earlier selection and marker stay
     * as they are, and only a snackbar is shown.
     */
    private void placeMarker(String address, LatLng latLng) {
        if (latLng != null) {
            selectedAddress = address;

            selectedLatitude = latLng.a;
            selectedLongitude = latLng.b;

            map.a();

            locationSelected = true;

            marker = map.addMarker(new MarkerOptions()
                    .a(latLng)
                    .a(false)
                    .a(UiUtils.getMarkerIcon(getString(R.string.marker_color_1)))
                    .a(getString(R.string.marker_title_address))
                    .b(address));

            marker.b();

            CameraUpdate cameraUpdate =
                    CameraUpdateFactory.newCameraPosition(new CameraPosition.Builder()
                            .a(latLng)
                            .a(14.0F)
                            .a());

            map.a(cameraUpdate);
        } else {
            UiUtils.showSnackbar(activity, getString(R.string.error_address_not_found), R.id.fixedSelectorCoordinator);
        }
    }

    /**
     * Called on every text change. Typing from "Par" to "Pari" cancels the "Par" task and starts
     * one for "Pari", while deleting the last character ("P" to "") only cancels and clears. If
     * both queries are empty, the first test fails, and a search for the empty query is started.
     */
    private void fetchSuggestions(String oldQuery, final String newQuery) {
        // Query was just cleared
        if (!oldQuery.equals("") && newQuery.equals("")) {
            if (searchTask != null) {
                searchTask.cancel(true);
            }
            searchView.clearSuggestions();
        } else {
            // Cancel any running tasks
            if (searchTask != null) {
                try {
                    searchTask.cancel(true);
                } catch (Exception e) {
                    Log.e("search error:", e.toString());
                }
            }

            // Fetch suggestions in the background
            searchTask = new AsyncTask<Void, Void, List<AddressItem>>() {
                @Override
                protected List<AddressItem> doInBackground(Void... params) {
                    return new AddressSearcher(activity).search(newQuery);
                }

                @Override
                protected void onPostExecute(List<AddressItem> result) {
                    // Reached only if this task was not cancelled, so results for an older query
                    // never overwrite a newer list.
                    suggestions = result;
                    searchView.swapSuggestions(suggestions);
                }
            };

            // Run tasks in parallel/concurrently
            searchTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    private void setupSearchView() {
        searchView.setOnQueryChangeListener(new FloatingSearchView.OnQueryChangeListener() {
            @Override
            public void onSearchTextChanged(String oldQuery, String newQuery) {
                fetchSuggestions(oldQuery, newQuery);
            }
        });

        searchView.setOnSearchListener(new FloatingSearchView.OnSearchListener() {

            @Override
            public void onSuggestionClicked(SearchSuggestion searchSuggestion) {
                // The cast holds because the only lists given to swapSuggestions are the
                // List<AddressItem> results of fetchSuggestions.
                selectSuggestion((AddressItem) searchSuggestion);
            }

            @Override
            public void onSearchAction(String currentQuery) {
                searchAddress(currentQuery);
            }
        });
    }

    /**
     * Called from onMapReady, since both listeners are set on map.
     */
    private void setupMapListeners() {
        map.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
            @Override
            public void onMapClick(LatLng point) {
                // The tapped point has no address yet, so this is cleared to avoid keeping an
                // earlier search's address with the new coordinates.
                selectedAddress = "";

                map.a();

                locationSelected = true;

                selectedLatitude = point.a;
                selectedLongitude = point.b;
                LatLng latLng = new LatLng(selectedLatitude, selectedLongitude);

                marker = map.addMarker(new MarkerOptions()
                        .a(latLng)
                        .a(UiUtils.getMarkerIcon(getString(R.string.marker_color_1)))
                        .a(true)
                );

                // Must come after the selection fields are set, because the task copies them when
                // it is constructed.
                updateAddressAsync();
            }
        });

        map.setOnMarkerDragListener(new GoogleMap.OnMarkerDragListener() {

            @Override
            public void onMarkerDragStart(Marker marker) {
            }

            @Override
            public void onMarkerDrag(Marker marker) {
            }

            @Override
            public void onMarkerDragEnd(Marker marker) {
                // A drag changes only the coordinates; selectedAddress keeps its old text until
                // the reverse lookup for the new point returns.
                selectedLatitude = marker.a().a;
                selectedLongitude = marker.a().b;

                updateAddressAsync();
            }
        });
    }

    /**
     * The task takes selectedLatitude and selectedLongitude when it is queued. A search still being
     * geocoded is cancelled, since this selection is newer.
     */
    private void updateAddressAsync() {
        if (geocodeTask != null) {
            geocodeTask.cancel(true);
        }
        // Starts a new task on every call. Earlier LocationAddressTasks are not cancelled, but
        // each one drops its result in updateMarkerAddress once the coordinates have moved on.
        new LocationAddressTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
    }

    /**
     * map is null until onMapReady assigns it. A location arriving earlier
     * throws, the exception is caught, initialLocationSet stays false and updates go on.
     */
    @Override
    public void onLocationChanged(Location location) {
        LatLng latLng = new LatLng(location.getLatitude(), location.getLongitude());
        try {
            CameraUpdate cameraUpdate =
                    CameraUpdateFactory.newCameraPosition(new CameraPosition.Builder()
                            .a(latLng)
                            .a(14.0F)
                            .a());
            map.a(cameraUpdate);
            // Updates are removed after the first successful camera move, so only that first fix
            // repositions the camera.
            LocationServices.FusedLocationApi.removeLocationUpdates(apiClient, this);
            initialLocationSet = true;

        } catch (Exception e) {
            Log.e("error", e.toString());
        }
    }

    @Override
    public void onConnected(Bundle bundle) {
        // Skipped once initialLocationSet is true. Without permission, nothing is requested here,
        // and onRequestPermissionsResult registers this activity again after a grant.
        if (LocationUtils.hasLocationPermission(activity) && !initialLocationSet) {
            // The last known location is only logged; the camera moves only in onLocationChanged.
            Location currentLocation = LocationServices.FusedLocationApi.getLastLocation(apiClient);
            if (currentLocation != null) {
                Log.d("DEBUG", "current location: " + currentLocation.toString());
            }

            requestLocationUpdates();
        }
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {

    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        // The search view and map type card are shown only now, because both act on map.
        searchView.setVisibility(View.VISIBLE);
        mapTypeCard.setVisibility(View.VISIBLE);

        map = googleMap;

        // normal map type
        map.a(1);

        UiSettings settings = map.getUiSettings();
        settings.a(false);
        settings.c(true);
        settings.b(false);
        settings.d(false);

        // Requested after map is assigned, so onRequestPermissionsResult, which calls map, runs
        // with map set.
        if (!LocationUtils.hasLocationPermission(activity)) {
            LocationUtils.requestLocationPermission(activity);
        }

        // If getStatusBarHeight returns 48 and dpToPx returns 144, topPadding is 192.
        int topPadding = UiUtils.getStatusBarHeight(this) + UiUtils.dpToPx(this, 72.0F);
        map.a(0, topPadding, 0, 0);

        setupMapListeners();
    }

    @Override
    public void onConnectionSuspended(int cause) {
        // Any cause other than 1 or 2 shows nothing.
        if (cause == 1) {
            Toast toast = Toast.makeText(this, getString(R.string.error_disconnected), Toast.LENGTH_SHORT);
            toast.show();
        } else if (cause == 2) {
            Toast toast = Toast.makeText(this, getString(R.string.error_network_lost), Toast.LENGTH_SHORT);
            toast.show();
        }
    }

    protected void requestLocationUpdates() {
        LocationRequest locationRequest = LocationRequest.a()
                .a(100)
                .a(10000L)
                .b(2000L);
        // Permission is checked again here, and nothing is requested without it.
        if (LocationUtils.hasLocationPermission(activity)) {
            LocationServices.FusedLocationApi.requestLocationUpdates(apiClient, locationRequest, this);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.fixedMapType: {
                new com.d.a.b(activity)
                        .e(R.color.colorPrimaryFixed)
                        .c(R.drawable.lovely_dlg_map_type_36dp)
                        .b(R.string.map_type)
                        .a(MapUtils.getMapTypeNames(activity), new com.d.a.b.b_2<String>() {
                            @Override
                            public void a(int which, String text) {
                                // The index picked in the dialog is turned into a map type by
                                // MapUtils.toMapType.
                                map.a(MapUtils.toMapType(which));
                            }
                        })
                        .b();
            }

            break;

            case R.id.fixedMapOkButton: {
                // Without a tap or a successful geocode, nothing is sent and a snackbar explains
                // why.
                if (locationSelected) {
                    Intent intent = new Intent(activity, FixedLocationConfirmationActivity.class);
                    // For a tapped point, the address is still empty if its reverse lookup has not
                    // returned yet.
                    intent.putExtra("address", selectedAddress);
                    intent.putExtra("latitude", selectedLatitude);
                    intent.putExtra("longitude", selectedLongitude);
                    startActivity(intent);

                    // Finishing here means that going back from the confirmation screen does not
                    // return to this selector.
                    finish();
                } else {
                    UiUtils.showSnackbar(activity,
                            getString(R.string.error_no_location_selected), R.id.fixedSelectorCoordinator);
                }
            }

            break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_fixed_selector);

        activity = this;

        // Only built here; the connection starts in onStart.
        apiClient = new GoogleApiClient.Builder(this)
                .addApi(LocationServices.API)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .build();

        FragmentManager manager = getSupportFragmentManager();

        SupportMapFragment mapFragment = SupportMapFragment.newInstance();
        manager.beginTransaction()
                .replace(R.id.fixedMapContainer, mapFragment)
                .commit();

        // The map arrives later through onMapReady. Until then, map stays
        // null.
        mapFragment.getMapAsync(this);

        // Replaces the app bar behavior with one whose canDrag returns false, so dragging the app
        // bar itself cannot scroll it.
        CoordinatorLayout.LayoutParams params =
                (CoordinatorLayout.LayoutParams) ((AppBarLayout) findViewById(R.id.fixedSelectorAppBar)).getLayoutParams();
        AppBarLayout.Behavior behavior = new AppBarLayout.Behavior();
        behavior.setDragCallback(new AppBarLayout.Behavior.DragCallback() {
            @Override
            public boolean canDrag(AppBarLayout appBarLayout) {
                return false;
            }
        });
        params.setBehavior(behavior);

        searchView = (FloatingSearchView) findViewById(R.id.fixedSearchView);

        mapTypeCard = (NoPaddingCardView) findViewById(R.id.fixedMapType);

        FloatingActionButton okButton = (FloatingActionButton) findViewById(R.id.fixedMapOkButton);

        okButton.setOnClickListener(this);
        mapTypeCard.setOnClickListener(this);

        // On API 21 and later, the status bar is colored and the search view is pushed down by the
        // status bar height.
        if (Build.VERSION.SDK_INT >= 21) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ContextCompat.getColor(this, R.color.test));
            searchView.setPadding(0, UiUtils.getStatusBarHeight(this), 0, 0);
        }

        setupSearchView();

        // Only warns; the screen still opens, and lookups can still be attempted while offline.
        if (!LocationUtils.isNetworkConnected(this)) {
            UiUtils.showAlert(activity,
                    getString(R.string.error_no_internet_title),
                    getString(R.string.error_no_internet_description_1),
                    true);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions,
                                           int[] grantResults) {
        // Only request code 870 is handled; a grant takes this path only if
        // requestLocationPermission uses that same code.
        switch (requestCode) {
            // location permission request
            case 870:
                if (LocationUtils.hasLocationPermission(activity)) {
                    map.a(true);
                    apiClient.registerConnectionCallbacks(this);
                } else {
                    Toast.makeText(this, getString(R.string.error_no_permission_access_location), Toast.LENGTH_LONG).show();
                }
                break;
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        apiClient.connect();
    }

    @Override
    protected void onStop() {
        // Cleanup happens before super.onStop(). onStart calls apiClient.connect() again on return.
        if (apiClient != null) {
            if (apiClient.isConnected()) {
                LocationServices.FusedLocationApi.removeLocationUpdates(apiClient, this);
                apiClient.disconnect();
            }
        }

        super.onStop();
    }

    /**
     * Reverse geocodes the selection off the UI thread, then writes the result into the selection
     * and the marker on the UI thread, unless a newer tap, drag or search has moved the selection.
     */
    private class LocationAddressTask extends AsyncTask<Void, Void, String> {
        /**
         * Copied from the shared fields on the UI thread when updateAddressAsync constructs the
         * task; the lookup reads only these copies.
         */
        private final double latitude = selectedLatitude;
        private final double longitude = selectedLongitude;

        @Override
        protected String doInBackground(Void... params) {
            return loadAddressInBackground(params);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(String result) {
            updateMarkerAddress(result);
        }

        protected String loadAddressInBackground(Void... params) {
            return MapUtils.reverseGeocode(activity, latitude, longitude);
        }

        protected void updateMarkerAddress(String result) {
            super.onPostExecute(result);
            // Tap A starts a lookup, then a drag to B starts another. When A's answer arrives, its
            // copies differ from the fields, which now hold B, so it returns without touching
            // selectedAddress or the marker.
            if (latitude != selectedLatitude || longitude != selectedLongitude) {
                return;
            }
            selectedAddress = result;
            if (marker != null) {
                if (marker.c()) {
                    marker.a(getString(R.string.marker_title_address));
                    marker.b(selectedAddress);

                    marker.b();
                }
            }
        }
    }
}
