/*
 * Checks the screen the launcher opens: the package's launch intent starts MainActivity, and the
 * fixed-location screen it shows has a drawer, a navigation icon, the status "Off", a hidden ad
 * card, an "Add" button, one saved row and a current address.
 */
package com.miderel.fakegpslite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.miderel.fakegpslite.ui.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void launcherStartsFixedModeScreen() {
        // The launch intent comes from the manifest's launcher entry, as a tap on the app icon
        // would deliver.
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.miderel.fakegpslite");
        // setup() runs through resume, so the views are filled in before they are read.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, launcher).setup().get();

        assertNotNull(activity.getDrawerLayout());
        assertNotNull(((Toolbar) activity.findViewById(R.id.fixedToolbar)).getNavigationIcon());
        assertEquals("Off", ((TextView) activity.findViewById(R.id.fixedServiceStatus)).getText().toString());
        assertEquals(View.GONE, activity.findViewById(R.id.adViewCard).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.fixedModeFAB).getVisibility());
        assertEquals("Add", ((TextView) activity.findViewById(R.id.fixedModeFAB).findViewById(R.id.fixedModeFABText)).getText().toString());
        // With nothing added beforehand, the list should hold one row, the location present from
        // the start.
        assertEquals(1, ((LinearLayout) activity.findViewById(R.id.fixedLocationsLayout)).getChildCount());
        assertTrue(((TextView) activity.findViewById(R.id.fixedModeCurrentAddress)).getText().length() > 0);
    }
}
