/*
 * Robolectric tests for the saved-location list in MainActivity, its confirmation and settings
 * screens, and the AppPreferences rules behind them. Before each test, setUp initialises the
 * store, saves a Louvre entry and then builds MainActivity. Activities are opened from intents
 * that the code under test starts, or from blank ones. Helpers fill fields, press toolbar items
 * and read back text, errors and rows. Tests that check service restarts first call runService, so
 * FixedLocationService looks like it is running. After another activity saves, tests put main
 * through pause and resume before reading rows, so the list is expected to refresh on resume.
 */
package com.miderel.fakegpslite;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.shadowMainLooper;

import android.app.*;
import android.content.*;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.*;
import android.widget.*;

import com.miderel.fakegpslite.data.AppPreferences;
import com.miderel.fakegpslite.model.FakeLocation;
import com.miderel.fakegpslite.service.FixedLocationService;
import com.miderel.fakegpslite.ui.fixed.FixedLocationConfirmationActivity;
import com.miderel.fakegpslite.ui.fixed.FixedSettingActivity;
import com.miderel.fakegpslite.ui.main.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.*;

@RunWith(RobolectricTestRunner.class)
public class SavedLocationsTest {
    /**
     * IDs of the confirmation screen's address, latitude and longitude fields. Their order matches
     * the ids array in confirm, which fills the fields by position.
     */
    private static final int ADDR = R.id.fixedConfirmationAddress, LAT = R.id.fixedConfirmationLatitude,
            LNG = R.id.fixedConfirmationLongitude;
    /**
     * JUnit makes a new instance for each test, so app and store are fetched again for every test,
     * and the activities write to the same preferences that store reads.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private final AppPreferences store = new AppPreferences(app);
    private ActivityController<MainActivity> main;

    @Before
    public void setUp() {
        // init comes before saveLocation. storeRules expects init to leave one seeded location at
        // index 0, so Louvre lands at index 1.
        store.init();
        store.saveLocation(new FakeLocation("Louvre", 48.86, 2.33));
        // setup() takes the activity through create, start and resume. It runs after seeding, so
        // the list starts with both entries.
        main = Robolectric.buildActivity(MainActivity.class).setup();
    }

    /**
     * getChildAt gives null for an index past the last child, and the delete test uses this to see
     * that a row has gone.
     */
    private View row(int i) {
        return ((ViewGroup) main.get().findViewById(R.id.fixedLocationsLayout)).getChildAt(i);
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /**
     * Searches the whole decor view, so toolbar and content IDs are both found.
     */
    private static String text(Activity a, int id) {
        return text(a.getWindow().getDecorView(), id);
    }

    /**
     * Returns null when no error is set, so a valid field shows up as null in the assertion lists.
     */
    private static String error(Activity a, int id) {
        CharSequence e = ((EditText) a.findViewById(id)).getError();
        return e == null ? null : e.toString();
    }

    /**
     * performIdentifierAction runs the item's handler as a tap would, without opening the overflow
     * menu.
     */
    private static void menu(Activity a, int bar, int item) {
        ((Toolbar) a.findViewById(bar)).getMenu().performIdentifierAction(item, 0);
    }

    /**
     * setClass replaces any component in the intent and keeps its extras. A captured or blank
     * intent therefore opens class c with the same data.
     */
    private <T extends Activity> T open(Class<T> c, Intent i) {
        return Robolectric.buildActivity(c, i.setClass(app, c)).setup().get();
    }

    /**
     * Fields are typed into address, latitude and longitude in that order. Passing fewer leaves
     * the remaining fields as the activity filled them. Passing more than three overruns ids and
     * throws. Done is pressed every time, so a finishing activity means the input was accepted.
     */
    private FixedLocationConfirmationActivity confirm(Intent i, String... fields) {
        FixedLocationConfirmationActivity c = open(FixedLocationConfirmationActivity.class, i);
        int[] ids = {ADDR, LAT, LNG};
        for (int f = 0; f < fields.length; f++) ((EditText) c.findViewById(ids[f])).setText(fields[f]);
        menu(c, R.id.fixedConfirmationToolbar, R.id.confirmation_done);
        return c;
    }

    /**
     * Only ActivityManager's list of running services is faked; nothing is started. Code that
     * checks that list sees FixedLocationService as running.
     */
    private void runService() {
        ActivityManager.RunningServiceInfo s = new ActivityManager.RunningServiceInfo();
        s.service = new ComponentName(app, FixedLocationService.class);
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(Collections.singletonList(s));
    }

    /**
     * A null intent, meaning no service was started or stopped, fails here with a
     * NullPointerException.
     */
    private static void assertService(Intent i) {
        assertEquals(FixedLocationService.class.getName(), i.getComponent().getClassName());
    }

    @Test
    public void confirmationShowsSavesAndListsLocation() {
        // The address is padded with spaces, and the next assertion expects them trimmed.
        FixedLocationConfirmationActivity c = confirm(new Intent().putExtra("address", " Notre-Dame ")
                .putExtra("latitude", 48.853).putExtra("longitude", 2.3499));
        assertEquals("Notre-Dame", text(c, ADDR));
        assertEquals("48.853", text(c, LAT));
        assertEquals("2.3499", text(c, LNG));
        assertTrue(c.isFinishing());
        // The new entry becomes the third row: seeded location, Louvre, then Notre-Dame at index
        // 2.
        main.pause().resume();
        assertEquals("Notre-Dame", text(row(2), R.id.fixedRowAddress1));
        assertEquals("2.3499", text(row(2), R.id.fixedRowLongitude));
    }

    @Test
    public void confirmationChecksAllFieldsAndRanges() {
        // Latitude and longitude both use the latitude range message, as the assertions below
        // show.
        String empty = app.getString(R.string.error_edit_text_empty), range = app.getString(R.string.error_lat_number_range);
        Intent i = new Intent().putExtra("address", "x");
        // A blank address counts as empty, 90.5 is over the limit, and a non-number such as "x"
        // gets the range message, not the empty one.
        Activity c = confirm(i, " ", "90.5", "x");
        assertEquals(Arrays.asList(empty, range, range), Arrays.asList(error(c, ADDR), error(c, LAT), error(c, LNG)));
        assertFalse(c.isFinishing());
        c = confirm(i, "A", "-x", "-180.5");
        // A valid address clears its error, so the first entry is null.
        assertEquals(Arrays.asList(null, range, range), Arrays.asList(error(c, ADDR), error(c, LAT), error(c, LNG)));
        c = confirm(i, "A", "", "");
        assertEquals(Arrays.asList(empty, empty), Arrays.asList(error(c, LAT), error(c, LNG)));
        // None of the three rejected entries was saved; only the seed and Louvre remain.
        assertEquals(2, store.getLocations().size());
        // The limits are inclusive: 90 and -180 are accepted and saved as the third entry.
        assertTrue(confirm(i, "A", "90", "-180").isFinishing());
        FakeLocation saved = store.getLocations().get(2);
        assertEquals(90, saved.getLatitude(), 0);
        assertEquals(-180, saved.getLongitude(), 0);
    }

    @Test
    public void longPressEditUpdatesLocation() {
        // The long press on Louvre opens a window with an Edit entry. idle() runs the main looper
        // so that window is showing before it is searched.
        assertTrue(row(1).performLongClick());
        shadowMainLooper().idle();
        // The last window view is the newest window, the one the long press opened. The loop
        // climbs from the matching text to the direct child of the ListView, so performItemClick
        // gets the right item and position.
        List<View> windows = WindowManagerGlobal.getInstance().getWindowViews();
        ArrayList<View> found = new ArrayList<>();
        windows.get(windows.size() - 1).findViewsWithText(found, app.getString(R.string.edit), View.FIND_VIEWS_WITH_TEXT);
        View item = found.get(0);
        while (!(item.getParent() instanceof ListView)) item = (View) item.getParent();
        ListView list = (ListView) item.getParent();
        list.performItemClick(item, list.getPositionForView(item), 0);
        // Edit opens the confirmation screen with the intent MainActivity started. The test enters
        // the opposite limits, -90 and 180.
        FixedLocationConfirmationActivity c = confirm(shadowOf(main.get()).getNextStartedActivity(), "Louvre Museum", "-90", "180");
        assertEquals(app.getString(R.string.edit_location), c.getSupportActionBar().getTitle());
        assertTrue(c.isFinishing());
        main.pause().resume();
        // Editing replaces the entry in place: still two entries, Louvre's slot at index 1
        // changed.
        assertEquals(2, store.getLocations().size());
        assertEquals(-90, store.getLocations().get(1).getLatitude(), 0);
        assertEquals("Louvre Museum", text(row(1), R.id.fixedRowAddress1));
        // The row shows the stored number, so a typed 180 comes back as "180.0".
        assertEquals("180.0", text(row(1), R.id.fixedRowLongitude));
    }

    @Test
    public void tapMakesRowCurrentAndRestartsRunningService() {
        // The service must look as if it is running before the tap, so choosing a new current row
        // leads to a stop and then a start.
        runService();
        row(1).performClick();
        assertEquals("Louvre", text(main.get(), R.id.fixedModeCurrentAddress));
        // The current row shows the chosen drawable in its delete slot and loses its delete click
        // listener. The other row keeps the listener and has no image.
        ImageView mark = row(1).findViewById(R.id.fixedRowDeleteImage);
        assertEquals(R.drawable.row_fixed_chosen_one_28dp, shadowOf(mark.getDrawable()).getCreatedFromResId());
        assertFalse(row(1).findViewById(R.id.fixedRowDelete).hasOnClickListeners());
        assertTrue(row(0).findViewById(R.id.fixedRowDelete).hasOnClickListeners());
        assertNull(((ImageView) row(0).findViewById(R.id.fixedRowDeleteImage)).getDrawable());
        assertService(shadowOf(app).getNextStoppedService());
        assertService(shadowOf(app).getNextStartedService());
    }

    @Test
    public void deleteSlidesRowOutAndUndoRestoresIt() {
        // Row 0 is the current location, per storeRules, and hides its delete text. isShown also
        // requires every parent to be visible.
        assertTrue(row(0).findViewById(R.id.fixedRowDeleteText).getVisibility() == View.GONE && row(1).findViewById(R.id.fixedRowDeleteText).isShown());
        // The store drops the entry at once, but the row stays until the looper has moved 2
        // seconds on, then it is removed.
        row(1).findViewById(R.id.fixedRowDelete).performClick();
        assertEquals(1, store.getLocations().size());
        assertNotNull(row(1));
        shadowMainLooper().idleFor(Duration.ofSeconds(2));
        assertNull(row(1));
        // snackbar_action is the action button of the support library's Snackbar.
        TextView undo = main.get().findViewById(R.id.snackbar_action);
        assertEquals(app.getString(R.string.undo), undo.getText().toString());
        undo.performClick();
        // Undo puts Louvre back in the store and in its old row, index 1.
        assertEquals(2, store.getLocations().size());
        assertEquals("Louvre", text(row(1), R.id.fixedRowAddress1));
    }

    /**
     * Clicks the button, then returns the newest dialog ShadowDialog has recorded.
     */
    private static AlertDialog dialog(Activity a, int button) {
        a.findViewById(button).performClick();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /**
     * The EditText is found by position inside the custom panel, so a change to the dialog layout
     * breaks this path. Returns the field's error after pressing OK: null when the value was
     * accepted.
     */
    private static CharSequence enter(AlertDialog d, String s) {
        EditText in = (EditText) ((ViewGroup) ((ViewGroup) d.findViewById(R.id.custom)).getChildAt(0)).getChildAt(0);
        in.setText(s);
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        return in.getError();
    }

    @Test
    public void settingsDialogsSaveAndPromptRestart() {
        runService();
        menu(main.get(), R.id.fixedToolbar, R.id.main_setting);
        FixedSettingActivity s = open(FixedSettingActivity.class, shadowOf(main.get()).getNextStartedActivity());
        assertEquals("50", text(s, R.id.fixedUpdateIntervalText));
        AlertDialog d = dialog(s, R.id.fixedUpdateIntervalBtn);
        // 19 is rejected and the dialog stays open; 20 is accepted and closes it. 20 is the
        // inclusive lower limit, and 50 is the default.
        assertEquals(app.getString(R.string.update_interval_filter), enter(d, "19").toString());
        assertTrue(d.isShowing());
        enter(d, "20");
        assertFalse(d.isShowing());
        assertEquals("20", text(s, R.id.fixedUpdateIntervalText));
        assertEquals(20, store.getUpdateInterval());
        // Because the service looks as if it is running, saving opens a restart prompt, which is
        // now the newest dialog.
        AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.message_fixed_running_restart_setting),
                ((TextView) prompt.findViewById(android.R.id.message)).getText().toString());
        prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The restart follows the prompt's OK button; the test runs the looper before checking for
        // the started service.
        shadowMainLooper().idle();
        assertService(shadowOf(app).getNextStartedService());
    }

    @Test
    public void settingsDialogRanges() {
        // No runService here, so saving shows no restart prompt. assertSame below relies on that.
        FixedSettingActivity s = open(FixedSettingActivity.class, new Intent());
        AlertDialog d = dialog(s, R.id.fixedUpdateIntervalBtn);
        // 101 and 25.5 are rejected and 100 is accepted, so the interval runs from 20 to 100.
        assertNotNull(enter(d, "101"));
        assertNotNull(enter(d, "25.5"));
        enter(d, "100");
        assertFalse(d.isShowing());
        d = dialog(s, R.id.fixedAltitudeBtn);
        // For altitude, -413.5 and 29029.5 are rejected while -413 and 29029 are accepted, so both
        // limits are inclusive; non-numbers are rejected too.
        assertEquals(app.getString(R.string.altitude_filter), enter(d, "-413.5").toString());
        assertNotNull(enter(d, "29029.5"));
        assertNotNull(enter(d, "x"));
        enter(d, "-413");
        assertEquals("-413", text(s, R.id.fixedAltitudeText));
        d = dialog(s, R.id.fixedAltitudeBtn);
        enter(d, "29029");
        assertFalse(d.isShowing());
        assertSame(d, ShadowDialog.getLatestDialog());
        assertEquals(100, store.getUpdateInterval());
        assertEquals(29029, store.getAltitude(), 0);
    }

    @Test
    public void storeRules() {
        FakeLocation first = store.getLocations().get(0), louvre = store.getLocations().get(1);
        assertEquals("Eiffel Tower, Paris", first.getName());
        // Until another location is chosen, the seed is the current location.
        assertEquals(2.2945, store.getCurrentLocation().getLongitude(), 0);
        // A second init must not add the seed again; the count stays 2.
        store.init();
        assertEquals(2, store.getLocations().size());
        assertNotEquals(first.getId(), louvre.getId());
        // An unknown id, or a location never saved, gives false from every call rather than an
        // exception.
        assertFalse(store.setCurrentLocation(99));
        assertFalse(store.deleteLocation(99));
        assertFalse(store.restoreLocation(99));
        assertFalse(store.updateLocation(new FakeLocation("x", 0, 0)));
        // Deleting succeeds once. Repeating it, or choosing the deleted id as current, gives
        // false, and the current location stays the seed.
        assertTrue(store.deleteLocation(louvre.getId()));
        assertFalse(store.deleteLocation(louvre.getId()));
        assertFalse(store.setCurrentLocation(louvre.getId()));
        assertTrue(store.isCurrentLocation(first.getId()));
        assertEquals(1, store.getLocations().size());
        FakeLocation next = new FakeLocation("N", 1, 2);
        store.saveLocation(next);
        // A new save gets a fresh id and never reuses the id of the deleted entry.
        assertNotEquals(louvre.getId(), next.getId());
        // Restore puts Louvre back at index 1, its old slot, which pushes "N" to index 2.
        assertTrue(store.restoreLocation(louvre.getId()));
        assertEquals("Louvre", store.getLocations().get(1).getName());
        assertEquals(3, store.getLocations().size());
        // Defaults: an update interval of 50 and an altitude of 1.0.
        assertEquals(50, store.getUpdateInterval());
        assertEquals(1.0, store.getAltitude(), 0);
        store.setAltitude(-12.5);
        // A new AppPreferences reads the value back, so setAltitude writes to the shared storage
        // and not only to this object.
        assertEquals(-12.5, new AppPreferences(app).getAltitude(), 0);
    }
}
