/*
 * Hosts the main screen. It initializes the ad SDK and app preferences, builds a navigation
 * drawer, applies the fixed-mode theme and adds a FixedModeFragment on first creation. The
 * drawer's click listener branches on each item's numeric identifier to open other activities,
 * open store pages, show a share chooser, start a chain of rating dialogs or show an about dialog.
 * A back press closes an open drawer before falling back to the default behavior. The mode string
 * and the last drawer item id are written into the saved state.
 */
package com.miderel.fakegpslite.ui.main;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.app.AppCompatDelegate;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.miderel.fakegpslite.R;
import com.miderel.fakegpslite.model.enums.Mode;
import com.miderel.fakegpslite.data.AppPreferences;
import com.miderel.fakegpslite.ui.fixed.FixedModeFragment;
import com.miderel.fakegpslite.util.LocationUtils;
import com.miderel.fakegpslite.util.RatePreferences;
import com.miderel.fakegpslite.util.UiUtils;
import com.google.android.gms.ads.MobileAds;
import com.mikepenz.google_material_typeface_library.GoogleMaterial;
import com.mikepenz.materialdrawer.Drawer;
import com.mikepenz.materialdrawer.DrawerBuilder;
import com.mikepenz.materialdrawer.model.PrimaryDrawerItem;
import com.mikepenz.materialdrawer.model.SecondaryDrawerItem;
import com.mikepenz.materialdrawer.model.SectionDrawerItem;
import com.mikepenz.materialdrawer.model.interfaces.IDrawerItem;

public class MainActivity extends AppCompatActivity implements FixedModeFragment.OnFragmentInteractionListener {

    /**
     * Bundle key under which onSaveInstanceState stores selectedDrawerItemId.
     */
    private final String drawerItemIdKey = "drawer_item_id";
    /**
     * Null until the end of onCreate, where it is taken from the built drawer; closeDrawer and
     * onBackPressed depend on it.
     */
    private DrawerLayout drawerLayout;

    private Drawer drawer;
    /**
     * Saved under "frg_mode"; this class only ever assigns it "fixed".
     */
    private String fragmentMode = "fixed";
    /**
     * Updated on every drawer click, including clicks on items that open other screens, and saved
     * with the instance state.
     */
    private int selectedDrawerItemId;

    static {
        // Runs once when the class loads, before any instance inflates views, so AppCompat can
        // load vector drawables referenced from resources on older API levels.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    private void closeDrawer() {
        drawerLayout.closeDrawer(Gravity.START);
    }

    /**
     * Passing savedInstanceState lets the drawer library restore its own state after the activity
     * is recreated.
     */
    private Drawer buildDrawer(Bundle savedInstanceState) {
        return new DrawerBuilder()
                .withActivity(this)
                .withHeader(R.layout.navigation_drawer_header)
                .addDrawerItems(buildDrawerItems())
                .withOnDrawerItemClickListener(new Drawer.OnDrawerItemClickListener() {
                    @Override
                    public boolean onItemClick(View view, int position, IDrawerItem drawerItem) {
                        if (drawerItem != null) {
                            selectedDrawerItemId = (int) drawerItem.getIdentifier();
                            // The cases match the identifiers set in buildDrawerItems: 1 and 4
                            // through 10. Any other identifier falls through the switch and does
                            // nothing. Each value is at most 10, so the cast from long loses
                            // nothing.
                            switch ((int) drawerItem.getIdentifier()) {
                                case 1:
                                    // The installed check shows a toast when the store app is
                                    // missing. The catch covers the case where it is reported
                                    // present but no activity handles the market URI.
                                    try {
                                        if (LocationUtils.isPlayStoreInstalled(MainActivity.this))
                                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.example.fakegps")));
                                        else
                                            UiUtils.showToast(MainActivity.this, getString(R.string.error_google_play_not_installed));
                                    } catch (ActivityNotFoundException ex) {
                                        UiUtils.showToast(MainActivity.this, getString(R.string.error_google_play_not_installed));
                                    }
                                    break;

                                case 4:
                                    LocationUtils.openActivity(MainActivity.this, SettingsActivity.class);
                                    break;

                                case 5:
                                    LocationUtils.openActivity(MainActivity.this, InstructionActivity.class);
                                    break;

                                case 6:
                                    try {
                                        if (LocationUtils.isPlayStoreInstalled(MainActivity.this)) {
                                            // markRated is called as soon as the first dialog is
                                            // shown, whatever the user then answers.
                                            askIfLikesApp();
                                            RatePreferences.markRated(MainActivity.this);
                                        } else
                                            UiUtils.showToast(MainActivity.this, getString(R.string.error_google_play_not_installed));
                                    } catch (ActivityNotFoundException ex) {
                                        UiUtils.showToast(MainActivity.this, getString(R.string.error_google_play_not_installed));
                                    }
                                    break;

                                case 7:
                                    LocationUtils.openActivity(MainActivity.this, FaqActivity.class);
                                    break;

                                case 8:
                                    // Sends a plain-text store link through the system chooser.
                                    Intent shareIntent = new Intent();
                                    shareIntent.setAction(Intent.ACTION_SEND);
                                    shareIntent.setType("text/plain");
                                    shareIntent.putExtra(Intent.EXTRA_TEXT, "http://play.google.com/store/apps/details?id=com.example.fakegpslite");
                                    startActivity(Intent.createChooser(shareIntent, getString(R.string.share_via)));
                                    break;

                                case 9:
                                    try {
                                        if (LocationUtils.isPlayStoreInstalled(MainActivity.this))
                                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=pub:ExampleDev")));
                                        else
                                            UiUtils.showToast(MainActivity.this, getString(R.string.error_google_play_not_installed));
                                    } catch (ActivityNotFoundException ex) {
                                        UiUtils.showToast(MainActivity.this, getString(R.string.error_google_play_not_installed));
                                    }
                                    break;

                                case 10:
                                    // Builds a label such as "v1.2" from the installed
                                    // versionName; if the package lookup fails, the label becomes
                                    // "v0".
                                    String version = "v";
                                    try {
                                        version += getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
                                    } catch (PackageManager.NameNotFoundException e) {
                                        version += "0";
                                    }
                                    com.d.a.c about = (com.d.a.c) new com.d.a.c(MainActivity.this)
                                            .e(R.color.colorPrimary)
                                            .j(R.color.colorAccent)
                                            .c(R.mipmap.ic_launcher)
                                            .b(R.string.app_name)
                                            .a(version);
                                    about.a(getString(R.string.contact_me), new View.OnClickListener() {
                                                @Override
                                                public void onClick(View view) {
                                                    // ACTION_SENDTO with a mailto URI limits the chooser
                                                    // to email apps; the subject is the app name.
                                                    Intent aboutEmailIntent = new Intent(Intent.ACTION_SENDTO,
                                                            Uri.fromParts(
                                                                    "mailto", "feedback@mail.example", null));
                                                    aboutEmailIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
                                                    startActivity(Intent.createChooser(aboutEmailIntent, getString(R.string.send_via)));
                                                }
                                            }).b();
                                    break;
                            }
                        }

                        // Returning false leaves the click unconsumed, so the drawer library goes
                        // on with its default handling after this listener.
                        return false;
                    }
                })
                .withSavedInstance(savedInstanceState)
                .build();
    }

    /**
     * Items appear in the order of this array. The click switch uses identifiers, not positions,
     * so items can be moved without changing buildDrawer. Every secondary item is non-selectable,
     * so tapping one does not move the selection highlight.
     */
    private IDrawerItem[] buildDrawerItems() {
        return new IDrawerItem[]{
                new PrimaryDrawerItem()
                        .withName(getString(R.string.app_name_pro))
                        .withIcon(GoogleMaterial.Icon.gmd_pin_drop)
                        .withIdentifier(1L)
                        .withSelectedTextColor(ContextCompat.getColor(this, R.color.colorPrimaryFixed))
                        .withTextColor(ContextCompat.getColor(this, R.color.colorPrimaryFixed))
                        .withIconColor(ContextCompat.getColor(this, R.color.colorPrimaryFixed)),
                new SectionDrawerItem().withName(getString(R.string.drawer_setting)),
                new SecondaryDrawerItem()
                        .withName(getString(R.string.drawer_setting))
                        .withIcon(GoogleMaterial.Icon.gmd_settings)
                        .withSelectable(false)
                        .withIdentifier(4L),
                new SecondaryDrawerItem()
                        .withName(getString(R.string.drawer_instructions))
                        .withIcon(GoogleMaterial.Icon.gmd_extension)
                        .withSelectable(false)
                        .withIdentifier(5L),
                new SectionDrawerItem().withName(getString(R.string.drawer_more)),
                new SecondaryDrawerItem()
                        .withName(getString(R.string.drawer_rate))
                        .withIcon(GoogleMaterial.Icon.gmd_star)
                        .withSelectable(false)
                        .withIdentifier(6L),
                new SecondaryDrawerItem()
                        .withName(getString(R.string.drawer_faq))
                        .withIcon(GoogleMaterial.Icon.gmd_help)
                        .withSelectable(false)
                        .withIdentifier(7L),
                new SecondaryDrawerItem()
                        .withName(getString(R.string.drawer_share))
                        .withIcon(GoogleMaterial.Icon.gmd_share)
                        .withSelectable(false)
                        .withIdentifier(8L),
                new SecondaryDrawerItem()
                        .withName(getString(R.string.drawer_more_apps))
                        .withIcon(GoogleMaterial.Icon.gmd_widgets)
                        .withSelectable(false)
                        .withIdentifier(9L),
                new SecondaryDrawerItem()
                        .withName(getString(R.string.drawer_about))
                        .withIcon(GoogleMaterial.Icon.gmd_info)
                        .withSelectable(false)
                        .withIdentifier(10L)
        };
    }

    /**
     * First dialog of the rating flow: yes leads to askToRate and no leads to askToContact. Each
     * step builds a new dialog, so no state is carried between steps.
     */
    private void askIfLikesApp() {
        AlertDialog.Builder rateAlertBuilder =
                new AlertDialog.Builder(this);
        rateAlertBuilder.setMessage(getString(R.string.do_you_like));
        rateAlertBuilder.setPositiveButton(getString(R.string.yes),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int arg1) {
                        askToRate();
                    }
                });

        rateAlertBuilder.setNegativeButton(getString(R.string.no),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        askToContact();
                    }
                });

        rateAlertBuilder.show();
    }

    /**
     * Cancel is given a null listener, so it only dismisses the dialog; OK opens the feedback
     * email chooser.
     */
    private void askToContact() {
        AlertDialog.Builder rateAlertBuilder =
                new AlertDialog.Builder(this);
        rateAlertBuilder.setTitle(getString(R.string.lets_talk_title));
        rateAlertBuilder.setMessage(getString(R.string.lets_talk_desc));

        rateAlertBuilder.setPositiveButton(getString(R.string.ok),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int arg1) {
                        sendFeedbackEmail();
                    }
                });

        rateAlertBuilder.setNegativeButton(getString(R.string.cancel), null);

        rateAlertBuilder.show();
    }

    /**
     * Sure opens this app's store listing; no is given a null listener and only dismisses the
     * dialog.
     */
    private void askToRate() {
        AlertDialog.Builder rateAlertBuilder =
                new AlertDialog.Builder(this);
        rateAlertBuilder.setTitle(getString(R.string.rate_title));
        rateAlertBuilder.setMessage(getString(R.string.rate_desc));

        rateAlertBuilder.setPositiveButton(getString(R.string.sure),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int arg1) {
                        openPlayStoreListing();
                    }
                });

        rateAlertBuilder.setNegativeButton(getString(R.string.no), null);

        rateAlertBuilder.show();
    }

    /**
     * The listing URI is built from this app's own package name, with the same toast fallback as
     * the drawer's store links.
     */
    private void openPlayStoreListing() {
        try {
            if (LocationUtils.isPlayStoreInstalled(this))
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getApplicationContext().getPackageName())));
            else
                UiUtils.showToast(MainActivity.this, getString(R.string.error_google_play_not_installed));
        } catch (ActivityNotFoundException ex) {
            UiUtils.showToast(MainActivity.this, getString(R.string.error_google_play_not_installed));
        }
    }

    /**
     * Same mailto target and subject as the about dialog's contact action, but the chooser title
     * is empty.
     */
    private void sendFeedbackEmail() {
        Intent emailIntent = new Intent(Intent.ACTION_SENDTO,
                Uri.fromParts(
                        "mailto", "feedback@mail.example", null));
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
        startActivity(Intent.createChooser(emailIntent, ""));
    }

    /**
     * Returns null if called before onCreate has built the drawer.
     */
    public DrawerLayout getDrawerLayout() {
        return drawerLayout;
    }

    /**
     * Depends on drawerLayout, which is set once onCreate has completed.
     */
    @Override
    public void onBackPressed() {
        // If drawer is open, close it
        if (drawerLayout.isDrawerOpen(Gravity.START))
            closeDrawer();
        else
            // Otherwise, it may return to the previous fragment stack
            super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Called first, with the app id read from string resources.
        MobileAds.initialize(this, getString(R.string.app_id));
        new AppPreferences(this).init();
        drawer = buildDrawer(savedInstanceState);

        // The theme matches the only fragment this activity adds.
        UiUtils.applyTheme(MainActivity.this, Mode.FIXED);

        // Add the fragment only on first creation, not when restoring state.
        if (savedInstanceState == null)
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.main_fragment, FixedModeFragment.newInstance())
                    .commit();

        // Must come after buildDrawer, because the layout is created inside the drawer library and
        // taken from the result.
        drawerLayout = drawer.getDrawerLayout();
    }

    /**
     * Adds no items and returns the default result.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    /**
     * Writes the mode under "frg_mode" and the item id under drawerItemIdKey, then lets super save
     * the view and fragment state into the same bundle.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putString("frg_mode", fragmentMode);
        outState.putInt(drawerItemIdKey, selectedDrawerItemId);
        super.onSaveInstanceState(outState);
    }

}
