/*
 * Shows the fixed-location screen. It lists the saved fake locations from an AppPreferences store,
 * shows the current one in a header, and shows a service on/off badge. Tapping a row makes it
 * current: the store is updated, the list and header are rebuilt, and LocationUtils.refreshService
 * is called. A row's delete button slides the row away and offers an undo snackbar. The start/stop
 * menu item runs a chain of checks (mock location enabled, mock app selected unless skipped,
 * location permission) before starting FixedLocationService, either directly or after a loaded
 * interstitial ad is closed. While the fragment is resumed, EventBus service-state events refresh
 * the menu title and badge, and a native ad is built after the first layout pass and torn down in
 * onDestroy.
 */
package com.miderel.fakegpslite.ui.fixed;

import android.animation.Animator;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.devspark.robototextview.widget.RobotoTextView;
import com.miderel.fakegpslite.R;
import com.miderel.fakegpslite.data.AppPreferences;
import com.miderel.fakegpslite.model.FakeLocation;
import com.miderel.fakegpslite.model.event.ServiceStateEvent;
import com.miderel.fakegpslite.util.AdBanner;
import com.miderel.fakegpslite.util.LocationUtils;
import com.miderel.fakegpslite.util.Prefs;
import com.miderel.fakegpslite.util.UiUtils;
import com.miderel.fakegpslite.service.FixedLocationService;
import com.miderel.fakegpslite.ui.main.MainActivity;
import com.miderel.fakegpslite.view.NoPaddingCardView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.NativeExpressAdView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Implements the app bar offset listener to hide and show the FAB on scroll, and the click
 * listener to handle the FAB.
 */
public class FixedModeFragment extends Fragment implements AppBarLayout.OnOffsetChangedListener, View.OnClickListener {
    /**
     * Cast and cached in onCreate; nearly every helper uses it, so none of them may run before
     * onCreate.
     */
    private AppCompatActivity activity;
    /**
     * The only source for the list, the current location, and delete and restore by id.
     */
    private AppPreferences locationStore;
    /**
     * Created in onCreate. Its onAdClosed starts the location service, so showing it stands in for
     * starting the service directly.
     */
    private InterstitialAd interstitialAd;
    /**
     * Stays null until the first global layout of measureLayout creates it.
     */
    private NativeExpressAdView nativeAd;

    private View rootView;

    private View fabMode;

    private LayoutInflater inflater;
    private LinearLayout locationsLayout;
    private LinearLayout measureLayout;
    private LinearLayout adWrapper;

    private NoPaddingCardView adCard;
    private RobotoTextView serviceStatusText;
    private MenuItem startMenuItem;
    /**
     * Records whether the FAB is scaled down, so a scale animation starts only when the 20 percent
     * threshold is crossed.
     */
    private boolean fabHidden;
    /**
     * Read once from the app bar on the first offset callback; zero means it has not been read
     * yet.
     */
    private int scrollRange;
    /**
     * Set in onAttach and cleared in onDetach; nothing else in this class reads it.
     */
    private OnFragmentInteractionListener listener;

    /**
     * Declares no methods. The host activity must still implement it, or onAttach throws.
     */
    public interface OnFragmentInteractionListener {
    }


    /**
     * Builds a default request. It runs in onCreate and after every close, so a fresh ad can be
     * ready for the next start.
     */
    private void loadInterstitialAd() {
        AdRequest request = new AdRequest.Builder().build();
        interstitialAd.loadAd(request);
    }

    /**
     * Each step has its own try, so an exception in one step does not skip the rest. For example,
     * nativeAd is still null if no layout pass created it, and calling it throws.
     */
    private void destroyNativeAd() {
        try {
            adWrapper.removeView(nativeAd);
            adWrapper.removeView(adCard);
        } catch (Exception ignored) {}
        try {
            adCard = null;
        } catch (Exception ignored) {}
        try {
            nativeAd.setAdListener(null);
        } catch (Exception ignored) {}
        try {
            nativeAd.destroy();
            nativeAd = null;
        } catch (Exception ignored) {}
    }

    /**
     * When the service is stopped, the checks run in order. Each failed check shows a dialog or
     * requests permission and returns early, skipping the menu and status refresh at the end. When
     * the service is running, it is stopped with no checks.
     */
    private void toggleService() {
        if (!LocationUtils.isServiceRunning(activity)) {
            if (!LocationUtils.isMockLocationEnabled(activity)) {
                UiUtils.showEnableMockLocationDialog(activity);
                return;
            } else {
                // The selected-app check is skipped when the preference says so. Otherwise, the
                // dialog shown depends on whether the mock location settings screen can be opened.
                if (!Prefs.isMockCheckSkipped(activity) && !LocationUtils.isMockLocationAppSelected(activity)) {
                    if (LocationUtils.canOpenMockLocationSettings(activity)) {
                        UiUtils.showSelectMockAppDialog(activity);
                    } else {
                        UiUtils.showMockAppInstructions(activity);
                    }
                    return;
                } else {
                    if (!LocationUtils.hasLocationPermission(activity)) {
                        // The answer comes back to onRequestPermissionsResult, which runs
                        // toggleService again from the top.
                        LocationUtils.requestLocationPermission(this);
                        return;
                    } else {
                        // The service is started from the ad listener once a loaded interstitial is closed
                        if (!interstitialAd.isLoaded()) {
                            startLocationService();
                        } else {
                            interstitialAd.show();
                        }
                    }
                }
            }
        } else {
            Intent intent = new Intent(activity, FixedLocationService.class);
            activity.stopService(intent);
        }
        // Reached only after a stop, a direct start or an ad show. isServiceRunning is read at
        // this moment, so after an ad show it still reports the service as stopped.
        updateStartMenuTitle();
        updateServiceStatus();
    }

    /**
     * Called from toggleService and from the interstitial's onAdClosed; opening the map afterwards
     * is optional.
     */
    private void startLocationService() {
        Intent intent = new Intent(activity, FixedLocationService.class);
        activity.startService(intent);
        if (Prefs.isOpenMapOnStart(activity)) {
            LocationUtils.openMap(activity);
        }
    }

    public static FixedModeFragment newInstance() {
        return new FixedModeFragment();
    }

    /**
     * The current location cannot be deleted. Its delete button is made unclickable and its icon
     * is replaced by the chosen marker, with its word hidden.
     */
    private void markRowAsChosen(final CardView row, LinearLayout deleteButton) {
        deleteButton.setClickable(false);
        ImageView deleteImage = (ImageView) row.findViewById(R.id.fixedRowDeleteImage);
        // A resource id of 0 clears the background, so only the chosen marker drawable is shown.
        deleteImage.setBackgroundResource(0);
        deleteImage.setImageResource(R.drawable.row_fixed_chosen_one_28dp);
        row.findViewById(R.id.fixedRowDeleteText).setVisibility(View.GONE);
    }

    /**
     * Opens on long press of a row. Only the edit item does anything, and returning true consumes
     * every item click.
     */
    private void showRowMenu(final CardView row, final FakeLocation location) {
        PopupMenu popup = new PopupMenu(activity, row);
        popup.getMenuInflater().inflate(R.menu.edit_location, popup.getMenu());
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                if (item.getItemId() == R.id.edit) {
                    Intent intent = new Intent(activity, FixedLocationConfirmationActivity.class);
                    // The whole location object is passed to the confirmation activity under the
                    // key edited_loc.
                    intent.putExtra("edited_loc", location);
                    activity.startActivity(intent);
                }
                return true;
            }
        });
        popup.show();
    }

    private void setupDrawerToggle(Toolbar toolbar) {
        // The cast means this fragment works only inside MainActivity. syncState then matches the
        // toolbar icon to the drawer's current state.
        DrawerLayout drawerLayout = ((MainActivity) activity).getDrawerLayout();
        ActionBarDrawerToggle drawerToggle = new ActionBarDrawerToggle(activity, drawerLayout,
                toolbar, R.string.drawer_open, R.string.drawer_close);
        drawerLayout.addDrawerListener(drawerToggle);
        drawerToggle.syncState();
    }

    private void showUndoDeleteBar(final FakeLocation location) {
        // The view with id main_fragment must be a CoordinatorLayout, or this cast throws.
        Snackbar.make((CoordinatorLayout) activity.findViewById(R.id.main_fragment),
                getString(R.string.message_location_delete), Snackbar.LENGTH_LONG)
                .setAction(getString(R.string.undo), new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Undo restores the location by id and rebuilds the whole list, instead of
                        // putting the removed row back.
                        locationStore.restoreLocation(location.getId());
                        refreshLocationList();
                    }
                })
                .show();
    }

    /**
     * The location is deleted from the store first, and the row is animated only if that succeeds.
     * The row slides right by the root view's full width while fading out.
     */
    private void animateRowRemoval(final FakeLocation location, final CardView row) {
        if (locationStore.deleteLocation(location.getId())) {
            row.animate().setListener(new Animator.AnimatorListener() {

                @Override
                public void onAnimationCancel(Animator animation) {
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // The row is removed from the layout only when the animation ends, so it stays
                    // in place while it moves.
                    locationsLayout.removeView(row);
                    showUndoDeleteBar(location);
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }

                @Override
                public void onAnimationStart(Animator animation) {
                }
            }).translationX(rootView.getWidth())
                    .alpha(0)
                    .start();
        } else {
            UiUtils.showSnackbar(activity, getString(R.string.error_unsuccessful_location_delete), R.id.main_fragment);
        }
    }

    /**
     * Clears the layout and inflates a new row for every stored location, so each call reflects
     * the store exactly.
     */
    private void refreshLocationList() {
        locationsLayout.removeAllViews();
        for (final FakeLocation location : locationStore.getLocations()) {
            final NoPaddingCardView row = (NoPaddingCardView) inflater.inflate(R.layout.row_fixed, null);

            RobotoTextView addressView = (RobotoTextView) row.findViewById(R.id.fixedRowAddress1);
            RobotoTextView latitudeView = (RobotoTextView) row.findViewById(R.id.fixedRowLatitude);
            RobotoTextView longitudeView = (RobotoTextView) row.findViewById(R.id.fixedRowLongitude);

            addressView.setText(location.getName());
            latitudeView.setText(String.valueOf(location.getLatitude()));
            longitudeView.setText(String.valueOf(location.getLongitude()));

            LinearLayout deleteButton = (LinearLayout) row.findViewById(R.id.fixedRowDelete);
            // The chosen row gets no click or long-click listeners, so it cannot be chosen again
            // or edited, and its delete button is disabled.
            boolean isChosen = locationStore.isCurrentLocation(location.getId());
            if (!isChosen) {
                row.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        setCurrentLocation(location);
                    }
                });
                row.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View view) {
                        showRowMenu(row, location);
                        return true;
                    }
                });
            }
            if (isChosen) {
                markRowAsChosen(row, deleteButton);
            } else {
                deleteButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        animateRowRemoval(location, row);
                    }
                });
            }
            locationsLayout.addView(row);
        }
    }

    /**
     * Writes the store's current location into the header. getName is called directly on the
     * result, so a null current location throws NullPointerException.
     */
    private void updateCurrentLocation() {
        RobotoTextView addressView = (RobotoTextView) rootView.findViewById(R.id.fixedModeCurrentAddress);
        RobotoTextView latitudeView = (RobotoTextView) rootView.findViewById(R.id.fixedModeCurrentLatitude);
        RobotoTextView longitudeView = (RobotoTextView) rootView.findViewById(R.id.fixedModeCurrentLongitude);

        FakeLocation location = locationStore.getCurrentLocation();

        addressView.setText(location.getName());
        latitudeView.setText(String.valueOf(location.getLatitude()));
        longitudeView.setText(String.valueOf(location.getLongitude()));
    }

    private void setupAppBar() {
        ((AppBarLayout) rootView.findViewById(R.id.fixedAppBar)).addOnOffsetChangedListener(this);
    }

    private Toolbar setupToolbar() {
        Toolbar toolbar = (Toolbar) rootView.findViewById(R.id.fixedToolbar);
        activity.setSupportActionBar(toolbar);
        return toolbar;
    }

    private void setupFab() {
        fabMode = rootView.findViewById(R.id.fixedModeFAB);
        // Raises the FAB above its siblings, so it is drawn over the collapsing content.
        fabMode.bringToFront();
        fabMode.setOnClickListener(this);
    }

    private void updateStartMenuTitle() {
        // startMenuItem is null until onCreateOptionsMenu runs. The guard lets onResume and
        // toggleService call this before the menu exists.
        if (startMenuItem != null) {
            if (LocationUtils.isServiceRunning(activity)) {
                startMenuItem.setTitle(getString(R.string.stop));
            } else {
                startMenuItem.setTitle(getString(R.string.start));
            }
        }
    }

    /**
     * Sets the badge's text and background together from isServiceRunning.
     */
    private void updateServiceStatus() {
        if (LocationUtils.isServiceRunning(activity)) {
            serviceStatusText.setText(getString(R.string.service_on));
            serviceStatusText.setBackgroundResource(R.drawable.service_status_on_fixed);
        } else {
            serviceStatusText.setText(getString(R.string.service_off));
            serviceStatusText.setBackgroundResource(R.drawable.service_status_off_fixed);
        }
    }

    private void setCurrentLocation(FakeLocation location) {
        // On success, the list is rebuilt so the chosen marker moves to the new row, and the
        // header is updated. On failure, nothing changes on screen except an error snackbar.
        if (locationStore.setCurrentLocation(location.getId())) {
            refreshLocationList();
            updateCurrentLocation();
            LocationUtils.refreshService(activity);
        } else {
            UiUtils.showSnackbar(activity, getString(R.string.error_unsuccessful_set_current_location), R.id.main_fragment);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.inflater = inflater;
        // Inflated without attaching, because the fragment manager adds the returned view to the
        // container.
        rootView = this.inflater.inflate(R.layout.fragment_fixed, container, false);
        locationsLayout = (LinearLayout) rootView.findViewById(R.id.fixedLocationsLayout);
        serviceStatusText = (RobotoTextView) rootView.findViewById(R.id.fixedServiceStatus);
        measureLayout = (LinearLayout) rootView.findViewById(R.id.innerCardLinearLayoutForMeasure);
        adWrapper = (LinearLayout) rootView.findViewById(R.id.adViewWrapper);
        adCard = (NoPaddingCardView) rootView.findViewById(R.id.adViewCard);
        // The ad card starts hidden.
        adCard.setVisibility(View.GONE);

        // The native ad is sized to the measured width of the inner card
        measureLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // A global layout callback fires on every layout pass. Removing the listener first
                // means exactly one native ad is created.
                measureLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                int measuredWidth = measureLayout.getMeasuredWidth();
                // The ad view is built with the application context, not the activity.
                nativeAd = new NativeExpressAdView(getActivity().getApplication());
                AdBanner.loadNativeAd(getActivity(), measuredWidth, adCard, adWrapper, getString(R.string.ad_unit_native), nativeAd);
            }
        });

        // The toolbar must be set as the support action bar before the drawer toggle, which is
        // built from it.
        setupFab();
        Toolbar toolbar = setupToolbar();
        setupAppBar();
        setupDrawerToggle(toolbar);

        return rootView;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only request code 870 is handled; any other code is ignored.
        switch (requestCode) {
            case 870:
                // Checks the current permission state instead of grantResults. When permission is
                // granted, the whole start chain runs again.
                if (LocationUtils.hasLocationPermission(activity)) {
                    toggleService();
                } else {
                    Toast.makeText(activity, getString(R.string.error_no_permission_access_location), Toast.LENGTH_LONG).show();
                }
                break;
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Any host that does not implement the interface fails fast with a RuntimeException.
        if (context instanceof OnFragmentInteractionListener) {
            listener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this call, onCreateOptionsMenu and onOptionsItemSelected are not called for this
        // fragment.
        setHasOptionsMenu(true);
        activity = (AppCompatActivity) getActivity();
        // The store and the ads are created in onCreate, before onCreateView and onResume use
        // them.
        locationStore = new AppPreferences(activity);
        interstitialAd = new InterstitialAd(activity);
        interstitialAd.setAdUnitId(getString(R.string.ad_unit_interstitial));
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // Starts the service when the user closes the ad, then loads the next ad for a
                // later start.
                startLocationService();
                loadInterstitialAd();
            }
        });
        // The first load starts early, so an ad may be ready by the time the user first presses
        // start.
        loadInterstitialAd();
    }

    @Override
    public void onOffsetChanged(AppBarLayout appBarLayout, int offset) {
        // The range is cached on the first call and reused for every later offset.
        if (scrollRange == 0) {
            scrollRange = appBarLayout.getTotalScrollRange();
        }
        // Hide the FAB once the app bar has collapsed by 20 percent
        int percentage = (Math.abs(offset) * 100 / scrollRange);
        // Each branch also checks fabHidden, so a scroll that stays on one side of the threshold
        // starts no new animation.
        if (percentage >= 20 && !fabHidden) {
            fabHidden = true;
            ViewCompat.animate(fabMode).scaleY(0f).scaleX(0f).start();
        }
        if (percentage < 20 && fabHidden) {
            fabHidden = false;
            ViewCompat.animate(fabMode).scaleY(1f).scaleX(1f).start();
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clears any items already in the menu before inflating this fragment's menu.
        menu.clear();
        inflater.inflate(R.menu.main_fragments, menu);
        startMenuItem = menu.findItem(R.id.main_start);
        // Sets Start or Stop right away, because the item did not exist during earlier updates.
        updateStartMenuTitle();
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.main_start:
                toggleService();
                break;
            case R.id.main_map:
                LocationUtils.openMap(activity);
                break;
            case R.id.main_setting:
                LocationUtils.openActivity(activity, FixedSettingActivity.class);
                break;
        }
        // Returns the superclass result even for items handled here.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Drops the host reference, so it is not kept after detach.
        listener = null;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Saves nothing beyond the superclass state.
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onClick(View view) {
        // Only the FAB is handled; it opens the map selector screen.
        switch (view.getId()) {
            case R.id.fixedModeFAB:
                LocationUtils.openActivity(activity, FixedMapSelectorActivity.class);
        }
    }

    /**
     * Events arrive only between registration in onResume() and unregistration in onPause().
     */
    @Subscribe
    public void onEvent(ServiceStateEvent event) {
        // Both views are refreshed from isServiceRunning, not from fields of the event.
        updateStartMenuTitle();
        updateServiceStatus();
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            // An exception from register, such as EventBus's error for a subscriber that is
            // already registered, is swallowed.
            EventBus.getDefault().register(this);
        } catch (Exception ignored) {}
        // Every view is refreshed from the store and the service state, since another screen may
        // have changed either while this one was paused.
        updateCurrentLocation();
        refreshLocationList();
        updateStartMenuTitle();
        updateServiceStatus();
    }

    @Override
    public void onPause() {
        try {
            // Unregistering before super.onPause stops events from reaching the views while the
            // fragment is paused.
            EventBus.getDefault().unregister(this);
        } catch (Exception ignored) {}
        super.onPause();
    }

    @Override
    public void onDestroy() {
        // The native ad is released before the fragment's own destruction.
        destroyNativeAd();
        super.onDestroy();
    }
}
