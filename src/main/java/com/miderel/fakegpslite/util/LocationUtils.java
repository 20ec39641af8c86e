/*
 * Static helpers that check location permissions, mock-location state, location providers and
 * network state. They also open Maps, activities and developer settings. Control of
 * FixedLocationService goes through isServiceRunning: promptRestartService and refreshService act
 * only when it reports the service running, then restart it by stopping and starting it.
 * updateFixedWidget pushes an update broadcast to every placed fixed widget.
 */
package com.miderel.fakegpslite.util;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AppOpsManager;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;

import com.miderel.fakegpslite.BuildConfig;
import com.miderel.fakegpslite.R;
import com.miderel.fakegpslite.service.FixedLocationService;
import com.miderel.fakegpslite.widget.FixedWidgetProvider;

public class LocationUtils {

    /**
     * Removes at most one trailing comma: "a,," becomes "a,". A string without one is returned
     * unchanged, and null throws.
     */
    public static String stripTrailingComma(String string) {
        if (string.endsWith(",")) {
            return (string.substring(0, string.length() - 1));
        } else {
            return string;
        }
    }

    public static void openMap(Activity activity) {
        // A VIEW intent with no data, pinned to the Maps package. resolveActivity is null when
        // that app is missing, so a snackbar is shown instead of starting an activity that doesn't
        // exist.
        Intent intent = new Intent(Intent.ACTION_VIEW, null);
        intent.setPackage("com.google.android.apps.maps");
        if(intent.resolveActivity(activity.getPackageManager()) != null) {
            activity.startActivity(intent);
        } else {
            UiUtils.showSnackbar(activity, activity.getString(R.string.error_google_maps_not_installed), R.id.main_fragment);
        }
    }

    public static void openActivity(Activity activity, Class c) {
        Intent intent = new Intent(activity, c);
        activity.startActivity(intent);
    }

    /**
     * Stop and start both go through the application context. A failing stop is swallowed so that
     * the start still runs, also when the service wasn't running.
     */
    private static void restartService(Context context, Class serviceClass) {
        Intent i = new Intent(context, serviceClass);
        try {
            context.getApplicationContext().stopService(i);
        } catch (Exception e) {

        }
        context.getApplicationContext().startService(i);
    }

    public static void requestLocationPermission(Fragment fragment) {
        String permissions[] = new String[] {
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION
        };

        // Request code 870 is shared by both overloads, so result handlers must match on it.
        fragment.requestPermissions(permissions, 870);
    }

    public static void requestLocationPermission(final AppCompatActivity activity) {
        String permissions[] = new String[] {
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION
        };

        ActivityCompat.requestPermissions(activity, permissions, 870);
    }

    public static boolean isMockLocationEnabled(Context context) {
        boolean isMockLocation = false;
        try {
            if (Build.VERSION.SDK_INT >= 23) {
                AppOpsManager opsManager = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
                // On API 23 and later, AppOps is asked whether the mock-location op is allowed for
                // this app's uid and package. Below that, the global "mock_location" secure
                // setting is read, and any value other than "0" counts as on. Any exception,
                // including a missing setting, leaves false.
                isMockLocation = (opsManager.checkOp(AppOpsManager.OPSTR_MOCK_LOCATION, android.os.Process.myUid(), BuildConfig.APPLICATION_ID)== AppOpsManager.MODE_ALLOWED);
            } else {
                //noinspection deprecation
                isMockLocation = !Settings.Secure.getString(context.getContentResolver(), "mock_location").equals("0");
            }
        } catch (Exception e) {
            return isMockLocation;
        }

        return isMockLocation;
    }

    public static void promptRestartService(final Context context) {
        // Nothing happens when the service isn't running. Yes restarts it, No or cancel leaves it
        // as it is.
        if(isServiceRunning(context)) { // If service is running
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
            alertDialog.setMessage(context.getString(R.string.message_fixed_running_restart_setting));
            alertDialog.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    startFixedService(context);
                }
            });
            alertDialog.setNegativeButton(R.string.no, null);
            alertDialog.setCancelable(true);
            alertDialog.show();
        }
    }

    public static boolean isServiceRunning(Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Integer.MAX_VALUE asks for every running service, and each is matched by class name
        // against FixedLocationService.
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (FixedLocationService.class.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    private static void startFixedService(Context context) {
        restartService(context, FixedLocationService.class);
    }

    public static boolean hasLocationPermission(Context context) {
        // Below API 23 this is always true, since permissions were granted at install. From 23 on,
        // both fine and coarse must be granted.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M ||
                (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager
                        .PERMISSION_GRANTED && ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager
                        .PERMISSION_GRANTED);
    }

    public static boolean isPlayStoreInstalled(Context context) {
        boolean installed;
        try {
            // Flag 0 requests no extra info. NameNotFoundException is the only way "not installed"
            // is detected.
            context.getPackageManager().getApplicationInfo(PackageNames.vendingPackage, 0);
            installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            installed = false;
        }

        return installed;
    }

    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);

        // Null when no network is active, for example in airplane mode. A network that is still
        // connecting counts as connected.
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        return activeNetwork != null
                && activeNetwork.isConnectedOrConnecting();
    }

    public static boolean isGpsEnabled(Context context) {
        LocationManager locationManager = (LocationManager) context
                .getSystemService(Context.LOCATION_SERVICE);
        boolean gpsEnabled = false;

        // Any exception from the provider check is treated as GPS being disabled.
        try {
            gpsEnabled = locationManager
                    .isProviderEnabled(LocationManager.GPS_PROVIDER);
        } catch (Exception ex) {
        }
        return gpsEnabled;
    }

    public static boolean isNetworkOnlyEnabled(Context context) {
        LocationManager locationManager = (LocationManager) context
                .getSystemService(Context.LOCATION_SERVICE);
        boolean gpsEnabled = false;
        boolean networkEnabled = false;

        try {
            gpsEnabled = locationManager
                    .isProviderEnabled(LocationManager.GPS_PROVIDER);
        } catch (Exception ex) {
        }
        try {
            networkEnabled = locationManager
                    .isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        } catch (Exception ex) {
        }

        // True only when GPS is off and network location is on. For example, gps=false and
        // network=true gives true; both on gives false.
        return !gpsEnabled && networkEnabled;
    }

    public static void updateFixedWidget(Context context) {
        final AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        Intent intent = new Intent(context, FixedWidgetProvider.class);
        intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
        // Collects the ids of all placed widgets of this provider and broadcasts them with the
        // system's update action, so the provider refreshes each one. With no widgets placed, the
        // id array is empty.
        int[] ids = appWidgetManager.getAppWidgetIds(new ComponentName(context, FixedWidgetProvider.class));
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids);
        context.sendBroadcast(intent);
    }

    /**
     * Restarts the fixed service when it runs, so a newly chosen location takes effect. Does
     * nothing when it doesn't run.
     */
    public static void refreshService(Context context) {
        if (isServiceRunning(context)) {
            startFixedService(context);
        }
    }

    /**
     * Whether this app may push mock locations now: adding the GPS test provider (and removing it
     * again) succeeds. A SecurityException means the app is not chosen as mock location app.
     */
    public static boolean isMockLocationAppSelected(Context context) {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        try {
            // The arguments say: no network, satellite or cell needed, no monetary cost, altitude
            // supported, no speed or bearing, low power (1), fine accuracy (1). Removing the
            // provider right away undoes the probe. Only SecurityException is caught, so any other
            // exception reaches the caller.
            locationManager.addTestProvider(LocationManager.GPS_PROVIDER, false, false, false, false, true, false,
                    false, 1, 1);
            locationManager.removeTestProvider(LocationManager.GPS_PROVIDER);
            return true;
        } catch (SecurityException e) {
            return false;
        }
    }

    public static boolean canOpenMockLocationSettings(Context context) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DEVELOPMENT_SETTINGS);
        // True when some activity handles the developer settings intent; showSelectMockAppDialog
        // starts that intent without this check.
        return intent.resolveActivity(context.getPackageManager()) != null;
    }
}
