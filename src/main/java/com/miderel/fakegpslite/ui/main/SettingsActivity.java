/*
 * Shows the app's general settings on a preference screen with a toolbar. onCreate sets the layout
 * and toolbar through the AppCompat support inherited from ToolbarPreferenceActivity, then places
 * a GeneralPreferenceFragment that loads pref_general. isLargeScreen decides both the multi-pane
 * answer and extra horizontal padding on the fragment's list. isValidFragment limits which
 * fragment classes the preference activity will create by name.
 */
package com.miderel.fakegpslite.ui.main;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.miderel.fakegpslite.R;

import java.util.List;

public class SettingsActivity extends ToolbarPreferenceActivity {

    /**
     * A preference value change listener that updates the preference's summary
     * to reflect its new value.
     */
    private static Preference.OnPreferenceChangeListener summaryUpdateListener = new Preference.OnPreferenceChangeListener() {
        @Override
        public boolean onPreferenceChange(Preference preference, Object value) {
            // Requires a non-null value, since toString is called on it directly.
            String stringValue = value.toString();

            if (preference instanceof ListPreference) {
                ListPreference listPreference = (ListPreference) preference;
                // findIndexOfValue returns -1 when no entry value equals stringValue, for example
                // a stored value no longer in the list; the summary is then set to null.
                int index = listPreference.findIndexOfValue(stringValue);

                // Set the summary to reflect the new value.
                preference.setSummary(
                        index >= 0
                                ? listPreference.getEntries()[index]
                                : null);
            } else {
                preference.setSummary(stringValue);
            }

            return true;
        }
    };

    /**
     * Helper method to determine if the device has an extra-large screen. For
     * example, 10" tablets are extra-large.
     */
    private static boolean isLargeScreen(Context context) {
        return (context.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_XLARGE;
    }

    /**
     * Only enables the up arrow when an action bar exists; the parent's getDelegate is private, so
     * this is a separate method.
     */
    private void getDelegate() {
        ActionBar actionBar = getSupportActionBar();
        if (null != actionBar)
            actionBar.setDisplayHomeAsUpEnabled(true);
    }

    /**
     * PreferenceActivity asks this before creating a fragment named by class; only the two listed
     * class names pass, and any other name is refused.
     */
    @Override
    protected boolean isValidFragment(String fragmentName) {
        return PreferenceFragment.class.getName().equals(fragmentName)
                || GeneralPreferenceFragment.class.getName().equals(
                fragmentName);
    }

    /**
     * Adds no headers, so the screen's content comes only from the fragment placed in onCreate.
     */
    @Override
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public void onBuildHeaders(List<Header> target) {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);

        Toolbar toolbar = (Toolbar) findViewById(R.id.settingToolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(getString(R.string.drawer_setting));
        getDelegate();

        // Using replace keeps a single fragment in settingContent. On recreation this runs again
        // and puts in a fresh instance.
        getFragmentManager().beginTransaction()
                .replace(R.id.settingContent, new GeneralPreferenceFragment())
                .commit();
    }

    /**
     * Multi-pane only on extra-large screens.
     */
    @Override
    public boolean onIsMultiPane() {
        return isLargeScreen(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle back button in Action Bar.
        if (item.getItemId() == android.R.id.home)
            finish();

        return super.onOptionsItemSelected(item);
    }

    /**
     * This fragment shows general preferences only.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public static class GeneralPreferenceFragment extends PreferenceFragment {

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            addPreferencesFromResource(R.xml.pref_general);
            // Lets the fragment take part in options-menu callbacks.
            setHasOptionsMenu(true);
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
        {
            // On extra-large screens, gives the list left and right padding equal to
            // activity_horizontal_margin and zero top and bottom padding. If the superclass
            // returns no view, nothing is changed.
            View v = super.onCreateView(inflater, container, savedInstanceState);
            if (null != v) {
                if (SettingsActivity.isLargeScreen(getActivity())) {
                    // android.R.id.list is the ListView id used by PreferenceFragment's default
                    // layout.
                    ListView list = (ListView)v.findViewById(android.R.id.list);
                    // getDimension returns pixels as a float, and the cast truncates it; for
                    // example, 16.5 becomes 16.
                    int padding = (int) getResources().getDimension(R.dimen.activity_horizontal_margin);
                    list.setPadding(padding, 0, padding, 0);
                }
            }
            return v;
        }
    }


}
