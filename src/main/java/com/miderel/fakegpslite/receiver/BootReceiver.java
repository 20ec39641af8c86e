package com.miderel.fakegpslite.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.miderel.fakegpslite.R;
import com.miderel.fakegpslite.util.LocationUtils;
import com.miderel.fakegpslite.util.Prefs;
import com.miderel.fakegpslite.util.UiUtils;
import com.miderel.fakegpslite.service.FixedLocationService;

/**
 * BroadcastReceiver which is used to listen to boot event.
 * <p/>
 * If application is set to start on boot ({@link Prefs#isStartOnBootEnabled(Context)} returns true)
 * all the precondition are checked and {@link com.miderel.fakegpslite.service.FixedLocationService} is started.
 *
 * @see com.miderel.fakegpslite.service.FixedLocationService
 */
public class BootReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // Only boot completion can start the service; any other action delivered here is ignored.
        if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) {
            if (Prefs.isStartOnBootEnabled(context)) {
                // Checks run in a fixed order: mock location, then GPS, then permission. Only the
                // first failing check is reported, and the service is started only when all of
                // them pass.
                if (!LocationUtils.isMockLocationEnabled(context))
                    UiUtils.showLongToast(context, context.getString(R.string.boot_cannot_start) + ": "
                            + context.getString(R.string.boot_mock_disabled));
                else if (!LocationUtils.isGpsEnabled(context)) {
                    // With GPS off, network-only location mode gets its own message, separate from
                    // every other GPS-off state.
                    if (LocationUtils.isNetworkOnlyEnabled(context))
                        UiUtils.showLongToast(context, context.getString(R.string.boot_cannot_start) + ": "
                                + context.getString(R.string.boot_only_network));
                    else {
                        UiUtils.showLongToast(context, context.getString(R.string.boot_cannot_start) + ": "
                                + context.getString(R.string.boot_gps_off));

                    }
                } else if (!LocationUtils.hasLocationPermission(context))
                    UiUtils.showLongToast(context, context.getString(R.string.boot_cannot_start) + ": "
                            + context.getString(R.string.boot_location_permission_disabled));
                else {
                    // start service if all the checks are successful
                    context.startService(new Intent(context, FixedLocationService.class));
                }
            }
        }
    }
}
