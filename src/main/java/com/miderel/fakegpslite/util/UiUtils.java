/*
 * Static UI helpers: unit conversion, status bar height, marker colors, per-mode themes,
 * snackbars, toasts and alerts. Its dialogs lead to the location settings, the developer settings
 * or the instruction screen.
 */
package com.miderel.fakegpslite.util;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Build;
import android.provider.Settings;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.widget.Toast;

import com.miderel.fakegpslite.R;
import com.miderel.fakegpslite.model.enums.Mode;
import com.miderel.fakegpslite.ui.main.InstructionActivity;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;

public class UiUtils {

    public static int pxToDp(int px, Context context) {
        // Divides by the screen's horizontal physical dpi over 160, not by the density scale. For
        // example, 640 px at xdpi 320 is 640/2 = 320 dp.
        return Math.round(px / (context.getResources().getDisplayMetrics().xdpi / DisplayMetrics.DENSITY_DEFAULT));
    }

    public static int getStatusBarHeight(Activity activity) {
        int result = 0;
        // Looks up the platform's status_bar_height dimension by name. If the resource isn't
        // found, the result stays 0.
        int resourceId = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = activity.getResources().getDimensionPixelSize(resourceId);
        }

        return result;
    }

    public static int dpToPx(Context context, float dp) {
        Resources r = context.getResources();
        // Uses the display density, and the cast truncates. For example, 10 dp at density 1.5
        // gives 15 px, and at 1.33 gives 13.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, r.getDisplayMetrics());
    }

    public static BitmapDescriptor getMarkerIcon(String color) {
        float[] hsv = new float[3];
        // parseColor throws on a string it can't read. Only the hue is kept, so saturation and
        // brightness have no effect: "#FF0000" has hue 0 and gives a red marker.
        Color.colorToHSV(Color.parseColor(color), hsv);
        return BitmapDescriptorFactory.defaultMarker(hsv[0]);
    }
    
    public static void applyTheme(Activity activity, Mode mode) {
        int theme = 0; // Values: MAIN, FIXED, JOYSTICK, ROUTE
        // Only MAIN and FIXED pick a style; other modes pass 0 on to setTheme. setTheme affects
        // views inflated after it, so it must run before the layout is set.
        switch (mode) {
            case MAIN:
                theme = R.style.AppTheme;
                break;
            case FIXED:
                theme = R.style.FixedTheme;
                break;
        }

        activity.setTheme(theme);
    }

    public static void showSnackbar(Activity activity, String text, int cId) {
        // cId must be the id of a CoordinatorLayout in the activity's current layout. If
        // findViewById returns null, Snackbar.make throws.
        CoordinatorLayout coordinatorLayout = (CoordinatorLayout) activity.findViewById(cId);
        // 0 is the long snackbar duration
        Snackbar.make(coordinatorLayout, text, Snackbar.LENGTH_LONG).show();
    }

    public static void showToast(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }

    public static void showAlert(Context context, String title, String message, boolean cancelable) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
        alertDialogBuilder.setTitle(title);
        alertDialogBuilder.setMessage(message);
        // A null listener means OK only dismisses the dialog.
        alertDialogBuilder.setPositiveButton(R.string.ok, null);
        alertDialogBuilder.setCancelable(cancelable);
        alertDialogBuilder.show();
    }

    public static void enableActionBarUp(AppCompatActivity activity) {
        // Each call throws NullPointerException when the activity has no support action bar. The
        // exception is swallowed, and the screen simply gets no up button.
        try {
            activity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        } catch (NullPointerException e) {

        }
        try {
            activity.getSupportActionBar().setHomeButtonEnabled(true);
        } catch (NullPointerException e) {

        }
    }

    public static void showLongToast(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_LONG).show();
    }

    public static void showEnableMockLocationDialog(final AppCompatActivity activity) {
        String message = activity.getString(R.string.error_mock_location_disabled);
        // Below API 23 a different message is shown, matching the secure-setting branch of
        // LocationUtils.isMockLocationEnabled.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            message = activity.getString(R.string.error_mock_location_disabled_pre_marshmallow);
        }

        AlertDialog.Builder alertDialog = new AlertDialog.Builder(activity);
        alertDialog.setTitle(activity.getString(R.string.error_mock_location_title));
        alertDialog.setMessage(message);
        alertDialog.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // Yes opens the instruction screen rather than a settings page directly.
                LocationUtils.openActivity(activity, InstructionActivity.class);
            }
        });
        alertDialog.setNegativeButton(R.string.no, null);
        alertDialog.setCancelable(true);
        alertDialog.show();
    }

    public static void showGpsOffDialog(final AppCompatActivity activity) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(activity);
        alertDialog.setTitle(R.string.error_gps_off);
        alertDialog.setPositiveButton(activity.getString(R.string.yes), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // Yes opens the system location settings, where GPS can be switched on; No only
                // dismisses.
                Intent settingsIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                activity.startActivity(settingsIntent);
            }
        });
        alertDialog.setNegativeButton(activity.getString(R.string.no), null);
        alertDialog.show();
    }

    public static void showNetworkOnlyDialog(final AppCompatActivity activity) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(activity);
        alertDialog.setMessage(activity.getString(R.string.error_network_only));
        alertDialog.setPositiveButton(activity.getString(R.string.yes), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // Like the GPS-off dialog, Yes opens the system location settings.
                Intent settingsIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                activity.startActivity(settingsIntent);
            }
        });
        alertDialog.setNegativeButton(activity.getString(R.string.no), null);
        alertDialog.show();
    }

    /**
     * This app must be chosen as the mock location app. Yes opens the developer settings.
     */
    public static void showSelectMockAppDialog(final Activity activity) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(activity);
        alertDialog.setTitle(R.string.select_mock_app_title);
        alertDialog.setMessage(activity.getString(R.string.select_mock_app_message));
        alertDialog.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // Starts the intent without checking that anything handles it. startActivity
                // throws ActivityNotFoundException when no activity does;
                // LocationUtils.canOpenMockLocationSettings reports whether one exists.
                activity.startActivity(new Intent(Settings.ACTION_APPLICATION_DEVELOPMENT_SETTINGS));
            }
        });
        alertDialog.setNegativeButton(R.string.no, null);
        alertDialog.setCancelable(true);
        alertDialog.show();
    }

    /**
     * Where the developer settings can't be opened, the instructions tell the way.
     */
    public static void showMockAppInstructions(Activity activity) {
        LocationUtils.openActivity(activity, InstructionActivity.class);
    }
}
