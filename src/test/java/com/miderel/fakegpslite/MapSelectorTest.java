/*
 * Robolectric tests for FixedMapSelectorActivity: search suggestions, geocoded searches, map taps
 * and drags, the OK button and map type, plus the AddressItem, MapUtils and LocationUtils helpers.
 * The Geo shadow replaces Geocoder with static tables and can block one lookup on a semaphore, so
 * a test can hold a request open while newer ones finish. AsyncTask work runs on the bg executor.
 * settle waits for that work and then drains the main looper, so each step's background lookup and
 * its result delivery are both done before assertions run. Private activity and map state is read
 * by reflection through get.
 */
package com.miderel.fakegpslite;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.Parcel;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.arlib.floatingsearchview.FloatingSearchView;
import com.google.android.gms.maps.model.LatLng;
import com.miderel.fakegpslite.model.AddressItem;
import com.miderel.fakegpslite.ui.fixed.FixedLocationConfirmationActivity;
import com.miderel.fakegpslite.ui.fixed.FixedMapSelectorActivity;
import com.miderel.fakegpslite.ui.main.MainActivity;
import com.miderel.fakegpslite.util.LocationUtils;
import com.miderel.fakegpslite.util.MapUtils;
import com.miderel.fakegpslite.util.UiUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = MapSelectorTest.Geo.class)
public class MapSelectorTest {

    // ShadowGeocoder keeps results per Geocoder and misses the blocking getFromLocationName(String, int).
    @Implements(Geocoder.class)
    public static class Geo {
        /**
         * Results by exact query string; an unknown query gets an empty list.
         */
        static Map<String, List<Address>> names = new HashMap<>();
        /**
         * The result of every reverse lookup, whatever the coordinates.
         */
        static List<Address> at;
        /**
         * The last max-results argument, which a test checks as 15.
         */
        static int max;
        /**
         * Sticky: once any lookup runs on the main thread it stays true until setUp resets it.
         */
        static boolean onMain;
        // The query ("at" for a reverse lookup) whose lookup waits for a release, as on a slow network.
        static String held;
        /**
         * Starts with no permits, so a held lookup blocks until a test calls release once.
         */
        static final Semaphore release = new Semaphore(0);

        @Implementation
        protected List<Address> getFromLocationName(String q, int n) {
            max = n;
            onMain |= Looper.myLooper() == Looper.getMainLooper();
            // Only lookups for the held query wait; others return at once.
            if (q.equals(held)) release.acquireUninterruptibly();
            return names.getOrDefault(q, List.of());
        }

        @Implementation
        protected List<Address> getFromLocation(double la, double lo, int n) {
            if ("at".equals(held)) release.acquireUninterruptibly();
            return at;
        }
    }

    /**
     * A single thread runs tasks in order, which settle relies on.
     */
    private ExecutorService bg = Executors.newSingleThreadExecutor();

    @Before
    public void setUp() {
        // The fields are static, so each test starts from empty tables and no held query.
        Geo.names.clear();
        Geo.onMain = false;
        Geo.held = null;
        ShadowPausedAsyncTask.overrideExecutor(bg);
    }

    @After
    public void tearDown() {
        bg.shutdown();
    }

    private static Address addr(double la, double lo, String... lines) {
        Address a = new Address(null);
        a.setLatitude(la);
        a.setLongitude(lo);
        for (int i = 0; i < lines.length; i++) a.setAddressLine(i, lines[i]);
        return a;
    }

    private void settle() throws Exception {
        // On the single bg thread, an empty task queued behind all earlier ones finishes only
        // after they do; idling then delivers their results on the main thread.
        bg.submit(() -> { }).get(5, TimeUnit.SECONDS);
        ShadowLooper.idleMainLooper();
    }

    private static void awaitHeldLookup() throws Exception {
        // Polls for up to five seconds until some thread is parked on release, which means the
        // held lookup has started.
        for (int i = 0; i < 500 && !Geo.release.hasQueuedThreads(); i++) Thread.sleep(10);
        assertTrue(Geo.release.hasQueuedThreads());
    }

    private static Object get(Object o, String name) throws Exception {
        // getDeclaredField sees only the object's own class, not its superclasses.
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    private static FixedMapSelectorActivity open() {
        return Robolectric.buildActivity(FixedMapSelectorActivity.class).setup().get();
    }

    private void type(Activity a, String text) throws Exception {
        FloatingSearchView s = a.findViewById(R.id.fixedSearchView);
        // Focus first, as a user would, before setting the text that drives suggestions.
        s.setSearchFocused(true);
        s.setSearchText(text);
        settle();
    }

    private void search(Activity a, String text) throws Exception {
        type(a, text);
        // Enter on the inner text field submits the search.
        a.findViewById(R.id.search_bar_text).dispatchKeyEvent(new KeyEvent(0, KeyEvent.KEYCODE_ENTER));
        settle();
    }

    private static RecyclerView suggestions(Activity a) {
        return a.findViewById(R.id.suggestions_list);
    }

    private static void drag(View v, float x, float y, float dx, float dy) {
        // With dx and dy both zero, the sequence acts as a tap at x, y.
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, x + dx, y + dy, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x + dx, y + dy, 0));
    }

    private static Intent ok(Activity a, String address, double la, double lo) {
        // Clearing first ensures the returned intent comes from this click. With address null
        // nothing is checked, and null means nothing started.
        shadowOf(a).clearNextStartedActivities();
        a.findViewById(R.id.fixedMapOkButton).performClick();
        Intent next = shadowOf(a).getNextStartedActivity();
        if (address != null) {
            assertEquals(FixedLocationConfirmationActivity.class.getName(), next.getComponent().getClassName());
            assertEquals(address, next.getStringExtra("address"));
            assertEquals(la, next.getDoubleExtra("latitude", 0), 1e-3);
            assertEquals(lo, next.getDoubleExtra("longitude", 0), 1e-3);
            // Confirming finishes the selector.
            assertTrue(a.isFinishing());
        }
        return next;
    }

    private static String snackbar(Activity a) {
        ShadowLooper.idleMainLooper();
        return ((TextView) a.findViewById(R.id.snackbar_text)).getText().toString();
    }

    private static void camera(Activity a, double la, double lo) throws Exception {
        // Reads the map object's stored target and zoom by reflection; zoom is expected at 14
        // after each camera move checked here.
        Object m = get(a, "map");
        LatLng t = (LatLng) get(m, "target");
        assertEquals(la, t.a, 1e-6);
        assertEquals(lo, t.b, 1e-6);
        assertEquals(14f, (float) get(m, "zoom"), 0);
    }

    @Test
    public void fabThenSuggestionPickReachesConfirmation() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.fixedModeFAB).performClick();
        Intent start = shadowOf(main).getNextStartedActivity();
        assertEquals(FixedMapSelectorActivity.class.getName(), start.getComponent().getClassName());
        FixedMapSelectorActivity a = Robolectric.buildActivity(FixedMapSelectorActivity.class, start).setup().get();
        assertEquals(View.VISIBLE, a.findViewById(R.id.fixedSearchView).getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.fixedMapType).getVisibility());

        // Only the second Eif result has address lines, and only that one appears as a suggestion.
        Geo.names.put("Eif", List.of(addr(0, 0), addr(0, 0, "Eiffel Tower", "Paris", "France")));
        Geo.names.put("Eiffel Tower Paris, France", List.of(addr(48.86, 2.29)));
        type(a, "Eif");
        RecyclerView list = suggestions(a);
        assertEquals(1, list.getAdapter().getItemCount());
        // Picking it geocodes its formatted text (the first line, then the rest joined by commas),
        // which the second table entry answers.
        list.getChildAt(0).performClick();
        settle();
        ok(a, "Eiffel Tower Paris, France", 48.86, 2.29);
    }

    @Test
    public void searchSuggestsClearsAndGeocodesTrimmedTextKeepingSelectionWhenNotFound() throws Exception {
        FixedMapSelectorActivity a = open();
        Geo.names.put("Ly", List.of(addr(0, 0, "Lyon")));
        Geo.names.put("", List.of(addr(0, 0, "Lille")));
        type(a, "Ly");
        // Suggestion lookups ask for at most 15 results.
        assertEquals(15, Geo.max);
        assertEquals(1, suggestions(a).getAdapter().getItemCount());
        // Clearing the text empties the list even though an empty query has a registered result,
        // so empty text does not show lookup results.
        type(a, "");
        assertEquals(0, suggestions(a).getAdapter().getItemCount());

        Geo.names.put("Lyon", List.of(addr(45.76, 4.84)));
        // Surrounding spaces and the trailing comma are stripped, so the geocoded query is Lyon
        // and the camera moves there.
        search(a, " Lyon, ");
        camera(a, 45.76, 4.84);
        // A failed search shows a snackbar and keeps the Lyon selection, which OK then confirms.
        search(a, "Nowhere");
        assertEquals(a.getString(R.string.error_address_not_found), snackbar(a));
        ok(a, "Lyon", 45.76, 4.84);
        // No geocoder call ran on the main thread during the test.
        assertFalse(Geo.onMain);
    }

    @Test
    public void lateLookupsLeaveNewerSuggestionsAndSelection() throws Exception {
        ExecutorService pool = Executors.newCachedThreadPool();
        // A cached pool lets the held lookup block while later ones run.
        ShadowPausedAsyncTask.overrideExecutor(pool);
        FixedMapSelectorActivity a = open();
        FloatingSearchView s = a.findViewById(R.id.fixedSearchView);
        Geo.names.put("Ly", List.of(addr(0, 0, "Lys"), addr(0, 0, "Lyon")));
        Geo.names.put("Lyo", List.of(addr(0, 0, "Lyon")));
        Geo.held = "Ly";
        s.setSearchFocused(true);
        s.setSearchText("Ly");
        awaitHeldLookup();
        // The Lyo lookup runs and is awaited while the Ly lookup is still held.
        s.setSearchText("Lyo");
        ((AsyncTask<?, ?, ?>) get(a, "searchTask")).get(5, TimeUnit.SECONDS);
        Geo.release.release();
        pool.shutdown();
        assertTrue(pool.awaitTermination(5, TimeUnit.SECONDS));
        ShadowLooper.idleMainLooper();
        // Once released, Ly's two results arrive late, yet the list still shows Lyo's single
        // result.
        assertEquals(1, suggestions(a).getAdapter().getItemCount());

        pool = Executors.newCachedThreadPool();
        ShadowPausedAsyncTask.overrideExecutor(pool);
        Geo.held = "at";
        Geo.at = List.of(addr(0, 0, "1 Rue A"));
        View map = ((ViewGroup) a.findViewById(R.id.fixedMapContainer)).getChildAt(0);
        // A tap starts a reverse lookup, which is held.
        drag(map, map.getWidth() / 2f, map.getHeight() / 2f, 0, 0);
        awaitHeldLookup();
        Geo.names.put("Lyon", List.of(addr(45.76, 4.84)));
        s.setSearchText("Lyon");
        a.findViewById(R.id.search_bar_text).dispatchKeyEvent(new KeyEvent(0, KeyEvent.KEYCODE_ENTER));
        // Waits, draining the main looper, until the search has set the selection to Lyon.
        for (int i = 0; i < 500 && !"Lyon".equals(get(a, "selectedAddress")); i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        Geo.release.release();
        pool.shutdown();
        assertTrue(pool.awaitTermination(5, TimeUnit.SECONDS));
        // Releasing the older reverse lookup afterwards must not replace the Lyon selection.
        ok(a, "Lyon", 45.76, 4.84);
    }

    @Test
    public void tapThenDragSelectsDraggedPointWithItsAddress() throws Exception {
        FixedMapSelectorActivity a = open();
        View v = ((ViewGroup) a.findViewById(R.id.fixedMapContainer)).getChildAt(0);
        // Offsets are in units of s. top is the status bar height plus 72 dp, and y is measured
        // from the middle of the area between top and the view's bottom.
        float s = 512 / 360f, top = UiUtils.getStatusBarHeight(a) + UiUtils.dpToPx(a, 72);
        float x = v.getWidth() / 2f + 30 * s, y = (v.getHeight() + top) / 2f - 20 * s;
        Geo.at = List.of(addr(0, 0, "1 Rue A"));
        // A zero-length drag taps 30 units right of and 20 units above that middle.
        drag(v, x, y, 0, 0);
        settle();
        Geo.at = List.of(addr(0, 0, "2 Rue B", "Paris"));
        // Dragging 10 units right and 10 down ends 40 right and 10 up, which matches the expected
        // latitude 10 and longitude 40; the two address lines are joined by a comma.
        drag(v, x, y, 10 * s, 10 * s);
        settle();
        ok(a, "2 Rue B, Paris", 10, 40);
    }

    @Test
    public void okNeedsSelectionAndMapTypePickSetsType() throws Exception {
        FixedMapSelectorActivity a = open();
        // Without a selection, OK starts nothing, keeps the activity and shows a snackbar.
        assertNull(ok(a, null, 0, 0));
        assertFalse(a.isFinishing());
        assertEquals(a.getString(R.string.error_no_location_selected), snackbar(a));

        // Map type starts at 1; picking the third of four entries, hybrid, sets 4, just as
        // toMapType(2) does.
        assertEquals(1, get(get(a, "map"), "type"));
        a.findViewById(R.id.fixedMapType).performClick();
        ListView list = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        assertEquals(4, list.getCount());
        assertEquals(a.getString(R.string.map_type_hybrid), list.getItemAtPosition(2));
        list.performItemClick(null, 2, 2);
        assertEquals(4, get(get(a, "map"), "type"));
    }

    @Test
    public void noNetworkAlertsAndGrantedPermissionFollowsDeviceLocation() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class))
                .setActiveNetworkInfo(null);
        FixedMapSelectorActivity a = open();
        TextView msg = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals(a.getString(R.string.error_no_internet_description_1), msg.getText().toString());
        // With no active network an alert shows on open, and location permission is requested with
        // code 870.
        assertEquals(870, shadowOf(a).getLastRequestedPermission().requestCode);

        String[] perms = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
        shadowOf(a.getApplication()).grantPermissions(perms);
        // Delivering a granted result sets the map's myLocation field true, and device fixes then
        // move the camera.
        a.onRequestPermissionsResult(870, perms, new int[2]);
        assertEquals(true, get(get(a, "map"), "myLocation"));
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(51.5);
        l.setLongitude(-0.12);
        shadowOf(a.getSystemService(LocationManager.class)).simulateLocation(l);
        ShadowLooper.idleMainLooper();
        camera(a, 51.5, -0.12);
    }

    @Test
    public void addressAndMapRules() throws Exception {
        assertEquals("A ", new AddressItem(addr(0, 0, "A")).formatAddress());
        assertEquals("A B, C", new AddressItem(addr(0, 0, "A", "B", "C")).formatAddress());
        Parcel p = Parcel.obtain();
        new AddressItem(addr(0, 0, "A", "B")).writeToParcel(p, 0);
        p.setDataPosition(0);
        // A parcel round trip keeps the body, here both lines joined by a space.
        assertEquals("A B", AddressItem.CREATOR.createFromParcel(p).getBody());
        // toMapType maps 0 through 4 to 1, 2, 4, 3 and 1.
        assertEquals(List.of(1, 2, 4, 3, 1), List.of(MapUtils.toMapType(0), MapUtils.toMapType(1),
                MapUtils.toMapType(2), MapUtils.toMapType(3), MapUtils.toMapType(4)));
        FixedMapSelectorActivity a = open();
        Geo.at = List.of(addr(0, 0, "A"));
        // reverseGeocode joins every line with ", ".
        assertEquals("A", MapUtils.reverseGeocode(a, 1, 2));
        Geo.at = List.of(addr(0, 0, "A", "B", "C"));
        assertEquals("A, B, C", MapUtils.reverseGeocode(a, 1, 2));
        assertNull(MapUtils.geocodeAddress(a, "Nowhere"));
        // Only one trailing comma is removed.
        assertEquals("a,", LocationUtils.stripTrailingComma("a,,"));
        assertEquals("a", LocationUtils.stripTrailingComma("a"));
    }
}
