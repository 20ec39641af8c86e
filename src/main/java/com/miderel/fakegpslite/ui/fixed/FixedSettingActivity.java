/*
 * Edits two stored numbers, the update interval and the altitude, each shown in a row read from
 * AppPreferences when the screen opens. Clicking a row builds an input dialog with a validator
 * that accepts only numbers inside a fixed range, and a handler that saves the parsed value. After
 * a successful save, the handler shows the typed text in the row and calls
 * LocationUtils.promptRestartService; after a failed save, it shows a snackbar. The toolbar's up
 * item goes back through onBackPressed.
 */
package com.miderel.fakegpslite.ui.fixed;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;

import com.d.a.d;
import com.devspark.robototextview.widget.RobotoTextView;
import com.miderel.fakegpslite.R;
import com.miderel.fakegpslite.data.AppPreferences;
import com.miderel.fakegpslite.util.LocationUtils;
import com.miderel.fakegpslite.util.UiUtils;

public class FixedSettingActivity extends AppCompatActivity {

    private AppCompatActivity activity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_fixed_setting);

        activity = this;

        Toolbar topToolbar = (Toolbar) findViewById(R.id.fixedSettingToolbar);
        setSupportActionBar(topToolbar);
        UiUtils.enableActionBarUp(activity);

        CardView updateIntervalButton = (CardView) findViewById(R.id.fixedUpdateIntervalBtn);

        CardView altitudeButton = (CardView) findViewById(R.id.fixedAltitudeBtn);

        final RobotoTextView updateIntervalText = (RobotoTextView) findViewById(R.id.fixedUpdateIntervalText);
        final RobotoTextView altitudeText = (RobotoTextView) findViewById(R.id.fixedAltitudeText);

        // One AppPreferences instance is shared by both click handlers; it and the two text views
        // are final so the anonymous classes can capture them.
        final AppPreferences preferences = new AppPreferences(this);

        // Rows start from the stored values, but each later successful save shows the typed string
        // itself, so typing "050" stores 50 and the row shows "050".
        updateIntervalText.setText(String.valueOf(preferences.getUpdateInterval()));
        altitudeText.setText(String.valueOf(preferences.getAltitude()));

        updateIntervalButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new d(activity, R.style.FixedEditTextTintTheme)
                        .e(R.color.colorPrimaryFixed)
                        .b(getString(R.string.update_interval))
                        .a(R.string.update_interval_description)
                        .c(R.drawable.lovely_dlg_update_interval_36dp)
                        .a(getString(R.string.update_interval_filter), new d.c() {
                            @Override
                            public boolean a(String input) {
                                // Accepts whole numbers from 20 to 100 inclusive. "20" and "100"
                                // pass; "19" and "101" fail the range test. "2.5" and empty text
                                // fail because Integer.valueOf throws and validated stays false.
                                boolean validated = false;

                                try {
                                    int i = Integer.valueOf(input);
                                    if (i >= 20 && i <= 100) {
                                        validated = true;
                                    }
                                } catch (NumberFormatException e) {
                                }

                                return validated;
                            }
                        })
                        .a(getString(R.string.ok), new d.b() {
                            @Override
                            public void a(String value) {
                                // The row text and the restart prompt change only when
                                // setUpdateInterval reports success.
                                boolean saved = preferences.setUpdateInterval(Integer.valueOf(value));

                                if (saved) {
                                    updateIntervalText.setText(value);
                                    LocationUtils.promptRestartService(activity);
                                } else {
                                    UiUtils.showSnackbar(activity,
                                            getString(R.string.error_unsuccessful_saving),
                                            R.id.fixedSettingCoordinator);
                                }
                            }
                        })
                        .b();
            }
        });

        altitudeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new d(activity, R.style.FixedEditTextTintTheme)
                        .e(R.color.colorPrimaryFixed)
                        .b(getString(R.string.altitude))
                        .a(getString(R.string.altitude_description))
                        .c(R.drawable.lovely_dlg_altitude_36dp)
                        .a(getString(R.string.altitude_filter), new d.c() {
                            @Override
                            public boolean a(String input) {
                                // Accepts any decimal from -413 to 29029 inclusive, so "-413" and
                                // "1500.5" pass and "29029.1" fails. Double.valueOf also takes
                                // "1e3" as 1000, which passes, while "NaN" parses but fails both
                                // comparisons.
                                boolean validated = false;

                                try {
                                    double d = Double.valueOf(input);
                                    if (d >= -413 && d <= 29029) {
                                        validated = true;
                                    }
                                } catch (NumberFormatException e) {
                                }

                                return validated;
                            }
                        })
                        .a(getString(R.string.ok), new d.b() {
                            @Override
                            public void a(String value) {
                                // The parsed double is stored, but the row shows the raw text, so
                                // "1e3" is saved as 1000.0 and displayed as "1e3".
                                boolean saved = preferences.setAltitude(Double.valueOf(value));

                                if (saved) {
                                    altitudeText.setText(value);
                                    LocationUtils.promptRestartService(activity);
                                } else {
                                    UiUtils.showSnackbar(activity,
                                            getString(R.string.error_unsuccessful_saving),
                                            R.id.fixedSettingCoordinator);
                                }
                            }
                        })
                        .b();
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up item is reported as handled after onBackPressed; every other item gets the
        // superclass's answer.
        boolean ret = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;

            default:
                ret = super.onOptionsItemSelected(item);
        }
        return ret;
    }
}
