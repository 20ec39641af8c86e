/*
 * Guides the user through two setup steps, turning on developer options and turning on mock
 * location, and shows texts and buttons that match the device's current settings. onCreate binds
 * the views and wires two buttons that open system settings screens. refreshStatus reads the
 * settings and switches texts and visibilities. It runs again in onResume, so changes made in
 * those settings screens appear when the user comes back.
 */
package com.miderel.fakegpslite.ui.main;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;

import com.devspark.robototextview.widget.RobotoTextView;
import com.miderel.fakegpslite.R;
import com.miderel.fakegpslite.util.LocationUtils;

public class InstructionActivity extends AppCompatActivity {

    /**
     * Bound once in onCreate; every refreshStatus call changes their visibility or text.
     */
    AppCompatButton devOptionsBtn, aboutPhoneBtn;
    RobotoTextView developerOptionsDesc, mockDesc;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_instruction);

        Toolbar toolbar = (Toolbar) findViewById(R.id.instructionToolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(getString(R.string.drawer_instructions));
        enableUpNavigation();

        developerOptionsDesc = (RobotoTextView) findViewById(R.id.instructionDeveloperOptionsDesc);
        mockDesc = (RobotoTextView) findViewById(R.id.instructionMockDesc);
        devOptionsBtn = (AppCompatButton) findViewById(R.id.instructionsDevOptionsBtn);
        aboutPhoneBtn = (AppCompatButton) findViewById(R.id.instructionsAboutPhoneBtn);

        devOptionsBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(Settings.ACTION_APPLICATION_DEVELOPMENT_SETTINGS));
            }
        });

        aboutPhoneBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(Settings.ACTION_DEVICE_INFO_SETTINGS));
            }
        });

        // Made visible here, but refreshStatus runs next and hides it again if mock location is
        // already enabled.
        devOptionsBtn.setVisibility(View.VISIBLE);
        refreshStatus();

    }

    /**
     * Step one reads the developer-options flag with a default of 0 when it is unset. Only the
     * value 1 counts as enabled; any other value shows the about-phone button and the disabled
     * text.
     */
    private void refreshStatus() {
        int enabled;
        // On API 17 and later the flag lives in Settings.Global; older releases keep it in
        // Settings.Secure, so the table is chosen by SDK level.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            enabled = Settings.Global.getInt(getContentResolver(), Settings.Global.DEVELOPMENT_SETTINGS_ENABLED, 0);
        } else {
            enabled = Settings.Secure.getInt(getContentResolver(), Settings.Secure.DEVELOPMENT_SETTINGS_ENABLED, 0);
        }

        if (enabled == 1) {
            aboutPhoneBtn.setVisibility(View.GONE);
            developerOptionsDesc.setText(getString(R.string.instructions_step_1_desc_enabled));
        } else {
            aboutPhoneBtn.setVisibility(View.VISIBLE);
            developerOptionsDesc.setText(getString(R.string.instructions_step_1_desc_disabled));
        }

        // Step two: when mock location is already on, the developer-options button is hidden.
        if (LocationUtils.isMockLocationEnabled(this)) {
            mockDesc.setText(getString(R.string.instructions_step_2_desc_enabled));
            devOptionsBtn.setVisibility(View.GONE);
        } else {
            // The disabled text is built from three parts. For example, on API 23 or later it is
            // the header, then the after_m part, then the footer; earlier releases use the pre_m
            // part in the middle.
            String text = getString(R.string.instructions_step_2_desc_disabled_header);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                text += getString(R.string.instructions_step_2_desc_disabled_after_m);
            } else {
                text += getString(R.string.instructions_step_2_desc_disabled_pre_m);
            }

            text += getString(R.string.instructions_step_2_desc_disabled_footer);

            mockDesc.setText(text);
            devOptionsBtn.setVisibility(View.VISIBLE);
        }
    }

    private void enableUpNavigation() {
        ActionBar actionBar = getSupportActionBar();
        if (null != actionBar)
            actionBar.setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle back button in Action Bar.
        if (item.getItemId() == android.R.id.home)
            finish();

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Checks again on every resume, so returning from a settings screen shows whatever the
        // user changed there.
        refreshStatus();
    }
}
