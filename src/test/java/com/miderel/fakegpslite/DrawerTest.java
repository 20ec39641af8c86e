/*
 * Robolectric tests that drive MainActivity's navigation drawer by selecting items by identifier
 * and checking what each one starts or shows. Each test builds a fresh MainActivity and reads its
 * drawer field. The click helper selects an item, runs posted main-looper work and takes the next
 * started activity, which is null when the item only shows a toast or dialog. The open helper also
 * checks the target class and builds that screen from the captured intent, so the screen runs as
 * it would after the click.
 */
package com.miderel.fakegpslite;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Process;
import android.provider.Settings;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.mikepenz.materialdrawer.Drawer;
import com.mikepenz.materialdrawer.model.interfaces.IDrawerItem;
import com.mikepenz.materialdrawer.model.interfaces.Nameable;
import com.miderel.fakegpslite.ui.main.FaqActivity;
import com.miderel.fakegpslite.ui.main.InstructionActivity;
import com.miderel.fakegpslite.ui.main.MainActivity;
import com.miderel.fakegpslite.ui.main.SettingsActivity;
import com.miderel.fakegpslite.util.Prefs;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class DrawerTest {

    private MainActivity main;
    private Drawer drawer;

    @Before
    public void setUp() {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Read by reflection from MainActivity's field named drawer.
        drawer = ReflectionHelpers.getField(main, "drawer");
    }

    private Intent click(long id) {
        // The true argument fires the item's click handling, not just the highlight.
        drawer.setSelection(id, true);
        // Idling lets work that the click posted to the main looper run before the started
        // activity is read.
        shadowOf(getMainLooper()).idle();
        return shadowOf(main).getNextStartedActivity();
    }

    private <T extends Activity> ActivityController<T> open(long id, Class<T> screen) {
        Intent next = click(id);
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(screen, next).setup();
    }

    private void installStore() {
        PackageInfo store = new PackageInfo();
        // The store-dependent items check for this package; until it is registered they show a
        // toast and start nothing.
        store.packageName = "com.android.vending";
        shadowOf(main.getPackageManager()).installPackage(store);
    }

    private String text(View v) {
        return ((TextView) v).getText().toString();
    }

    private AlertDialog dialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private Intent press(int button) {
        // Clicking a dialog button and then idling lets any follow-up dialog or activity appear
        // before it is read.
        dialog().getButton(button).performClick();
        shadowOf(getMainLooper()).idle();
        return shadowOf(main).getNextStartedActivity();
    }

    private void assertMail(Intent chooser) {
        // The chooser wraps the real SENDTO intent in EXTRA_INTENT, and the mail target is the
        // URI's scheme-specific part.
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("feedback@mail.example", mail.getData().getSchemeSpecificPart());
    }

    private void settle(DrawerLayout layout) {
        // The one-second advance runs the drawer's open or close animation. computeScroll then
        // lets DrawerLayout update its settle state, and a final idle runs whatever that posts.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        layout.computeScroll();
        shadowOf(getMainLooper()).idle();
    }

    @Test
    public void drawerListsItemsInOrderAndBackClosesIt() {
        StringBuilder items = new StringBuilder();
        // Named items print as name:identifier; section headers have no positive identifier and
        // print bare, as with Settings and More.
        for (IDrawerItem item : drawer.getDrawerItems())
            items.append(((Nameable) item).getName().getText(main)).append(item.getIdentifier() > 0 ? ":" + item.getIdentifier() : "").append(',');
        assertEquals("Fake GPS Pro:1,Settings,Settings:4,Instructions:5,More,Rate:6,FAQ:7,Share:8,More apps:9,About:10,",
                items.toString());
        // The adapter reports one row more than the ten drawer items read above.
        assertEquals(11, drawer.getAdapter().getItemCount());

        DrawerLayout layout = main.getDrawerLayout();
        drawer.openDrawer();
        settle(layout);
        assertTrue(layout.isDrawerOpen(Gravity.START));
        // Back with the drawer open closes it and leaves the activity running.
        main.onBackPressed();
        settle(layout);
        assertFalse(layout.isDrawerOpen(Gravity.START));
        assertFalse(main.isFinishing());
    }

    @Test
    public void settingsSwitchIsReadByPrefs() {
        SettingsActivity settings = open(4, SettingsActivity.class).get();
        Toolbar toolbar = settings.findViewById(R.id.settingToolbar);
        assertEquals("Settings", toolbar.getTitle());
        assertTrue(toolbar.getNavigationIcon() != null);
        ListView list = settings.getFragmentManager().findFragmentById(R.id.settingContent).getView().findViewById(android.R.id.list);
        // Position 1 in the six-row preference list is the shake-stop switch, and a click toggles
        // it from its false default.
        assertEquals(6, list.getAdapter().getCount());
        assertFalse(Prefs.isShakeStopEnabled(settings));
        list.performItemClick(null, 1, 1);
        assertTrue(Prefs.isShakeStopEnabled(settings));
    }

    @Test
    public void instructionsFollowDeveloperAndMockSettings() {
        AppOpsManager ops = (AppOpsManager) main.getSystemService(Context.APP_OPS_SERVICE);
        // Mock location starts refused and developer settings are off, so both steps show their
        // disabled text and both settings buttons.
        shadowOf(ops).setMode(AppOpsManager.OPSTR_MOCK_LOCATION, Process.myUid(), main.getPackageName(), AppOpsManager.MODE_ERRORED);
        ActivityController<InstructionActivity> c = open(5, InstructionActivity.class);
        InstructionActivity a = c.get();
        View aboutPhone = a.findViewById(R.id.instructionsAboutPhoneBtn), devOptions = a.findViewById(R.id.instructionsDevOptionsBtn);
        assertEquals(a.getString(R.string.instructions_step_1_desc_disabled), text(a.findViewById(R.id.instructionDeveloperOptionsDesc)));
        assertEquals("Mock locations are not allowed. Open developer options and choose Fake GPS under Select mock location app, then come back here.",
                text(a.findViewById(R.id.instructionMockDesc)));
        aboutPhone.performClick();
        assertEquals(Settings.ACTION_DEVICE_INFO_SETTINGS, shadowOf(a).getNextStartedActivity().getAction());
        devOptions.performClick();
        assertEquals(Settings.ACTION_APPLICATION_DEVELOPMENT_SETTINGS, shadowOf(a).getNextStartedActivity().getAction());

        // After both are enabled, cycling pause and resume shows that the screen rechecks on
        // resume: the texts switch to the enabled versions and the two buttons are hidden.
        Settings.Global.putInt(a.getContentResolver(), Settings.Global.DEVELOPMENT_SETTINGS_ENABLED, 1);
        shadowOf(ops).setMode(AppOpsManager.OPSTR_MOCK_LOCATION, Process.myUid(), main.getPackageName(), AppOpsManager.MODE_ALLOWED);
        c.pause().resume();
        assertEquals(a.getString(R.string.instructions_step_1_desc_enabled), text(a.findViewById(R.id.instructionDeveloperOptionsDesc)));
        assertEquals(a.getString(R.string.instructions_step_2_desc_enabled), text(a.findViewById(R.id.instructionMockDesc)));
        assertEquals(View.GONE, aboutPhone.getVisibility());
        assertEquals(View.GONE, devOptions.getVisibility());
    }

    @Test
    public void faqListsEachQuestionWithItsAnswer() {
        FaqActivity faq = open(7, FaqActivity.class).get();
        RecyclerView list = faq.findViewById(R.id.faqRecycler);
        String[] q = faq.getResources().getStringArray(R.array.faq_questions), ans = faq.getResources().getStringArray(R.array.faq_answers);
        // Every row must be laid out, so the child count equals the question count.
        assertEquals(q.length, list.getChildCount());
        for (int i = 0; i < q.length; i++) {
            assertEquals(q[i], text(list.getChildAt(i).findViewById(R.id.faqQuestion)));
            assertEquals(ans[i], text(list.getChildAt(i).findViewById(R.id.faqAnswer)));
        }
    }

    @Test
    public void storeItemsNeedPlayStoreAndShareUsesChooser() {
        for (long id : new long[]{1, 6, 9}) {
            // Reset so that the toast checked belongs to this click and not to an earlier one.
            ShadowToast.reset();
            assertNull(click(id));
            assertEquals(main.getString(R.string.error_google_play_not_installed), ShadowToast.getTextOfLatestToast());
        }
        installStore();
        assertEquals("market://details?id=com.example.fakegps", click(1).getDataString());
        assertEquals("market://search?q=pub:ExampleDev", click(9).getDataString());

        // Share is left out of the no-store loop; it goes through a chooser that wraps a
        // plain-text intent.
        Intent share = click(8).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("text/plain", share.getType());
        assertEquals("http://play.google.com/store/apps/details?id=com.example.fakegpslite", share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void rateFlowAndAboutDialog() {
        installStore();
        // The first Rate click shows a dialog instead of opening the store, and it records a rate
        // flag in m_preferences.
        assertNull(click(6));
        assertTrue(main.getSharedPreferences("m_preferences", Context.MODE_PRIVATE).getBoolean("rate", false));
        assertEquals(main.getString(R.string.do_you_like), text(dialog().findViewById(android.R.id.message)));
        assertNull(press(AlertDialog.BUTTON_POSITIVE));
        assertEquals(main.getString(R.string.rate_desc), text(dialog().findViewById(android.R.id.message)));
        // Yes, then yes again, opens the store page for this app's own application id.
        assertEquals("market://details?id=com.miderel.fakegpslite", press(AlertDialog.BUTTON_POSITIVE).getDataString());
        click(6);
        // On the second run, No leads to a contact dialog whose positive button starts the mail
        // chooser.
        assertNull(press(AlertDialog.BUTTON_NEGATIVE));
        assertEquals(main.getString(R.string.lets_talk_desc), text(dialog().findViewById(android.R.id.message)));
        assertMail(press(AlertDialog.BUTTON_POSITIVE));

        // About shows the version in a dialog whose Contact button also starts the mail chooser
        // and closes the dialog.
        click(10);
        assertEquals("v1.0", text(dialog().findViewById(android.R.id.message)));
        assertEquals("Contact me", text(dialog().getButton(AlertDialog.BUTTON_POSITIVE)));
        assertMail(press(AlertDialog.BUTTON_POSITIVE));
        assertFalse(dialog().isShowing());
    }
}
