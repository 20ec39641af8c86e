/*
 * Robolectric tests for starting, running and stopping fixed-location mode from MainActivity's
 * toolbar, a boot broadcast and the widget. Helpers set the conditions the start path checks
 * (mock-location app op, location permission, providers, installed activities, default
 * preferences) and read back started services, toasts, dialog titles and menu state.
 * ShadowTestProviders' static added, pushed and refuse are cleared in setUp because static state
 * outlives a test. AsyncTask work runs on the real pusher pool, so tests that wait for pushes poll
 * with sleeps and shut the pool down to prove the push loop ended.
 */
package com.miderel.fakegpslite;

import static com.miderel.fakegpslite.ShadowTestProviders.*;
import static org.junit.Assert.*;
import static android.Manifest.permission.*;
import static android.app.AppOpsManager.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.appwidget.AppWidgetManager;
import android.content.*;
import android.hardware.*;
import android.location.*;
import android.os.Looper;
import android.os.Process;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v7.widget.Toolbar;
import android.view.*;
import android.widget.TextView;

import com.miderel.fakegpslite.data.*;
import com.miderel.fakegpslite.model.*;
import com.miderel.fakegpslite.receiver.*;
import com.miderel.fakegpslite.service.*;
import com.miderel.fakegpslite.ui.main.*;
import com.miderel.fakegpslite.widget.*;

import java.util.*;
import java.util.concurrent.*;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.*;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.*;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowTestProviders.class)
public class FixedServiceTest {
    private static final String MAPS = "com.google.android.apps.maps";
    private static final String SERVICE = FixedLocationService.class.getName();
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * A cached pool gives each AsyncTask its own thread, so a long-running push task does not
     * block others.
     */
    private final ExecutorService pusher = Executors.newCachedThreadPool();

    @Before
    public void setUp() {
        added.clear();
        pushed.clear();
        refuse = false;
        ShadowPausedAsyncTask.overrideExecutor(pusher);
        // init guarantees a current location for the screens, the service and the widget.
        new AppPreferences(app).init();
    }

    @After
    public void stopPushing() throws Exception {
        // shutdownNow interrupts any task still pushing, so it cannot leak into the next test.
        pusher.shutdownNow();
        pusher.awaitTermination(5, TimeUnit.SECONDS);
    }

    private void pref(int key) {
        // Keys are string resources, so the helper resolves the id and turns that boolean
        // preference on.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean(app.getString(key), true).commit();
    }

    private void allow(boolean mock, boolean permission) {
        shadowOf((AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE))
                .setMode(OPSTR_MOCK_LOCATION, Process.myUid(), app.getPackageName(), mock ? MODE_ALLOWED : MODE_ERRORED);
        // Permissions are only ever granted here; passing false leaves them as they were.
        if (permission) shadowOf(app).grantPermissions(ACCESS_FINE_LOCATION, ACCESS_COARSE_LOCATION);
    }

    private void providers(boolean gps, boolean network) {
        ShadowLocationManager lm = shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
        lm.setProviderEnabled(LocationManager.GPS_PROVIDER, gps);
        lm.setProviderEnabled(LocationManager.NETWORK_PROVIDER, network);
    }

    private void running(boolean on) {
        ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
        // Only what ActivityManager reports changes; no service object is started, so tests pair
        // this with startService and destroy.
        info.service = new ComponentName(app, FixedLocationService.class);
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE))
                .setServices(on ? Collections.singletonList(info) : Collections.emptyList());
    }

    private void install(String pkg, String action) {
        ShadowPackageManager pm = shadowOf(app.getPackageManager());
        IntentFilter filter = new IntentFilter(action);
        // Implicit activity intents match only filters that carry CATEGORY_DEFAULT, so the added
        // activity needs it to be found.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        pm.addIntentFilterForActivity(pm.addActivityIfNotPresent(new ComponentName(pkg, pkg + ".A")).getComponentName(), filter);
    }

    private void current(String name, double lat, double lng) {
        AppPreferences store = new AppPreferences(app);
        FakeLocation place = new FakeLocation(name, lat, lng);
        store.saveLocation(place);
        store.setCurrentLocation(place.getId());
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    private static Menu menu(Activity a) {
        // Idling first lets a queued menu rebuild finish, so titles reflect the latest state.
        idle();
        return ((Toolbar) a.findViewById(R.id.fixedToolbar)).getMenu();
    }

    private static void click(Activity a, int id) {
        menu(a).performIdentifierAction(id, 0);
        idle();
    }

    private static String state(Activity a) {
        // The start item's title plus the status text, such as "Stop On" while running.
        return menu(a).findItem(R.id.main_start).getTitle() + " " + text(a.findViewById(R.id.fixedServiceStatus));
    }

    private static String shows(View widget) {
        return text(widget.findViewById(R.id.widgetFixedStatus)) + " " + text(widget.findViewById(R.id.widgetFixedAddress));
    }

    private ServiceController<FixedLocationService> startService() {
        // Runs onCreate, then onStartCommand with flags 0 and start id 1.
        return Robolectric.buildService(FixedLocationService.class).create().startCommand(0, 1);
    }

    private String startedService() {
        return shadowOf(app).getNextStartedService().getComponent().getClassName();
    }

    private String boot(Intent intent) {
        app.sendBroadcast(intent);
        idle();
        // Null when no toast has been shown in this test.
        return ShadowToast.getTextOfLatestToast();
    }

    private static String dialogTitle() {
        return text(ShadowDialog.getLatestDialog().findViewById(R.id.alertTitle));
    }

    private static ActivityController<MainActivity> launch() {
        return Robolectric.buildActivity(MainActivity.class).setup();
    }

    private static void answerPermission(Activity a) {
        // Answers the activity the screen last started with RESULT_OK; whether anything is granted
        // comes from allow.
        shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivity(), Activity.RESULT_OK, null);
        idle();
    }

    @Test
    public void menuStartsAndStopsService() {
        allow(true, true);
        pref(R.string.pref_open_maps);
        install(MAPS, Intent.ACTION_VIEW);
        ActivityController<MainActivity> c = launch();
        MainActivity a = c.get();
        click(a, R.id.main_start);
        // With open-maps on and a maps activity installed, Start both starts the service and opens
        // maps.
        assertEquals(SERVICE, startedService());
        assertEquals(MAPS, shadowOf(a).getNextStartedActivity().getPackage());
        running(true);
        ServiceController<FixedLocationService> service = startService();
        // Pausing and resuming makes the screen re-read the running state.
        c.pause().resume();
        assertEquals("Stop On", state(a));
        click(a, R.id.main_start);
        assertEquals(SERVICE, shadowOf(app).getNextStoppedService().getComponent().getClassName());
        running(false);
        service.destroy();
        // Destroying the service alone, without a resume, updates the screen to Start Off.
        assertEquals("Start Off", state(a));
    }

    @Test
    public void startChecksStopAtFirstFailure() {
        // Each step clears one failure and clicks Start again, so the checks show their order. The
        // mock app op comes first. While no developer-settings activity exists, an instruction
        // screen opens; once one exists, a select-app dialog shows instead. With the skip
        // preference set, the permission request follows.
        refuse = true;
        allow(false, false);
        MainActivity a = launch().get();
        click(a, R.id.main_start);
        assertEquals("Mock locations disabled", dialogTitle());
        allow(true, false);
        click(a, R.id.main_start);
        assertEquals(InstructionActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        install("com.android.settings", Settings.ACTION_APPLICATION_DEVELOPMENT_SETTINGS);
        click(a, R.id.main_start);
        assertEquals("Select mock location app", dialogTitle());
        pref(R.string.pref_mock_check_skip);
        click(a, R.id.main_start);
        answerPermission(a);
        // An answered request without the grant shows a toast and starts no service; the next
        // attempt, with permissions granted, starts it.
        assertEquals("Location permission is needed", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app).getNextStartedService());
        click(a, R.id.main_start);
        allow(true, true);
        answerPermission(a);
        assertEquals(SERVICE, startedService());
    }

    @Test
    public void servicePushesLocationUntilDestroyed() throws Exception {
        current("Home", 10.5, -20.25);
        new AppPreferences(app).setAltitude(123.5);
        pref(R.string.pref_hide_icon);
        ServiceController<FixedLocationService> service = startService();
        // Polls for up to five seconds until the background pool has made four pushes.
        for (int i = 0; i < 500 && pushed.size() < 4; i++) Thread.sleep(10);
        assertEquals(2, added.size());
        for (int i = 0; i < 4; i++) {
            Location l = pushed.get(i);
            // Pushes alternate between gps and network, each carrying the current location, the
            // stored altitude and accuracy 1.0.
            assertEquals((i % 2 == 0 ? "gps" : "network") + " 10.5 -20.25 123.5 1.0",
                    l.getProvider() + " " + l.getLatitude() + " " + l.getLongitude() + " " + l.getAltitude() + " " + l.getAccuracy());
        }
        ShadowService shadow = shadowOf(service.get());
        assertEquals(819236, shadow.getLastForegroundNotificationId());
        Notification n = shadow.getLastForegroundNotification();
        assertEquals("Fake GPS: Faking a fixed location\nAddress: Home\nLatitude: 10.5\nLongitude: -20.25",
                n.extras.getString(Notification.EXTRA_TITLE) + ": " + n.extras.getCharSequence(Notification.EXTRA_BIG_TEXT));
        // In this setup, with hide-icon on, the foreground notification has minimum priority and
        // opens MainActivity when tapped.
        assertEquals(Notification.PRIORITY_MIN, n.priority);
        assertEquals(MainActivity.class.getName(), shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
        service.startCommand(0, 2);
        // A second start command before destroy must not leave a push loop alive: the pool
        // terminates, added empties and the notification is gone.
        service.destroy();
        pusher.shutdown();
        assertTrue(pusher.awaitTermination(5, TimeUnit.SECONDS));
        assertTrue(added.isEmpty());
        assertNull(shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(819236));
    }

    @Test
    public void serviceStopsOnRefusalAndOnShake() {
        refuse = true;
        // With refuse set, the service stops itself during start.
        assertTrue(shadowOf(startService().get()).isStoppedBySelf());
        refuse = false;
        pref(R.string.pref_shake_stop);
        Sensor shaken = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        ShadowSensorManager sensors = shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE));
        sensors.addSensor(shaken);
        FixedLocationService service = startService().get();
        for (int t = 0; t < 9; t++) {
            // Nine accelerometer readings of 20 on every axis, 50 ms apart, count as a shake when
            // shake-stop is on.
            sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(shaken, new float[] {20, 20, 20}).setTimestamp(t * 50000000L).build());
        }
        assertEquals("Shake detected, fake location stopped", ShadowToast.getTextOfLatestToast());
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void bootStartsService() {
        pref(R.string.pref_start_boot);
        allow(true, true);
        providers(true, true);
        // With the start-at-boot preference on and every check passing, the boot broadcast starts
        // the service.
        boot(new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertEquals(SERVICE, startedService());
    }

    @Test
    public void bootToastsFirstFailingCheck() {
        allow(false, false);
        providers(false, true);
        Intent booted = new Intent(Intent.ACTION_BOOT_COMPLETED);
        // Without the start-at-boot preference a boot shows nothing. The locked-boot action sent
        // straight to BootReceiver shows nothing even with the preference on.
        assertNull(boot(booted));
        pref(R.string.pref_start_boot);
        assertNull(boot(new Intent(Intent.ACTION_LOCKED_BOOT_COMPLETED).setClass(app, BootReceiver.class)));
        String no = "Fake GPS cannot start: ";
        assertEquals(no + "mock locations are disabled", boot(booted));
        allow(true, false);
        // Failures produce toasts in a fixed order: the mock app op, then network-only location
        // mode (GPS off, network on), then GPS off (both off), then permission.
        assertEquals(no + "location mode is network only", boot(booted));
        providers(false, false);
        assertEquals(no + "GPS is off", boot(booted));
        providers(true, false);
        assertEquals(no + "location permission is not granted", boot(booted));
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void widgetShowsStateAndLocation() {
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
        View widget = widgets.getViewFor(widgets.createWidget(FixedWidgetProvider.class, R.layout.widget_fixed));
        // On a fresh install the widget shows Off and the default location from init.
        assertEquals("Off Eiffel Tower, Paris", shows(widget));
        current("Home", 1, 2);
        running(true);
        ServiceController<FixedLocationService> service = startService();
        // The widget updates on start and on destroy without a separate update call from the test.
        assertEquals("On Home", shows(widget));
        running(false);
        service.destroy();
        assertEquals("Off Home", shows(widget));
    }

    @Test
    public void mapMenuOpensMapsOrSaysNotInstalled() {
        MainActivity a = launch().get();
        click(a, R.id.main_map);
        // Without a maps activity the menu item shows a snackbar; once one is installed it opens
        // maps by package.
        assertEquals("Google Maps is not installed", text(a.findViewById(R.id.snackbar_text)));
        install(MAPS, Intent.ACTION_VIEW);
        click(a, R.id.main_map);
        assertEquals(MAPS, shadowOf(a).getNextStartedActivity().getPackage());
    }
}
