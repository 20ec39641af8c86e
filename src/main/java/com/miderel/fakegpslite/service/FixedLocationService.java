/*
 * Feeds one fixed coordinate into the GPS and network test providers of the LocationManager, and
 * keeps the service in the foreground while it does so. onStartCommand reads the stored location,
 * update interval and altitude into fields and then calls startMocking. startMocking registers
 * both test providers, starts a background task that pushes the same coordinate to both providers
 * in a loop, and posts the ongoing notification. A shake stops the service when the preference
 * allows it. onDestroy then cancels the task, removes both test providers, posts a
 * ServiceStoppedEvent and refreshes the widget.
 */
package com.miderel.fakegpslite.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.miderel.fakegpslite.R;
import com.miderel.fakegpslite.data.AppPreferences;
import com.miderel.fakegpslite.model.FakeLocation;
import com.miderel.fakegpslite.model.event.ServiceStoppedEvent;
import com.miderel.fakegpslite.util.LocationUtils;
import com.miderel.fakegpslite.util.Prefs;
import com.miderel.fakegpslite.util.UiUtils;
import com.miderel.fakegpslite.ui.main.MainActivity;
import com.squareup.seismic.ShakeDetector;

import java.lang.reflect.Method;

import org.greenrobot.eventbus.EventBus;

public class FixedLocationService extends Service implements LocationListener, ShakeDetector.Listener {
	private final String gpsProvider = LocationManager.GPS_PROVIDER;
	private final String networkProvider = LocationManager.NETWORK_PROVIDER;

	private double latitude;
	private double longitude;
	private String address;

    private LocationManager locationManager;
	private final IBinder binder = new LocationBinder();
	private MockLocationTask mockTask = null;
	/**
	 * Pause between pushes, in milliseconds. The task reads this field on every pass of its loop.
	 * The value 50 holds only until onStartCommand overwrites it from preferences.
	 */
	private int updateInterval = 50;
	private ShakeDetector shakeDetector;

	private double altitude = 1;


	/**
	 * addTestProvider throws SecurityException when the app may not mock locations; onStartCommand
	 * catches that and stops the service. Both providers are registered and enabled before the
	 * task starts, because the task's setTestProviderLocation calls need a registered provider.
	 */
	public void startMocking(){

		locationManager.addTestProvider(gpsProvider, false, false,false, false, true, false,
				false, 1, 1);
		locationManager.setTestProviderEnabled(gpsProvider, true);
		locationManager.addTestProvider(networkProvider, false, false,false, false, true, false,
				false, 1, 1);
		locationManager.setTestProviderEnabled(networkProvider, true);
		try {

			// The coordinate goes to the task as strings and is parsed back there. The running
			// task therefore keeps the values of this call, while altitude and updateInterval are
			// read live from the fields.
			String[] data = new String[2];
			data[0] = String.valueOf(latitude);
			data[1] = String.valueOf(longitude);

			// A further start command replaces the task that is already pushing.
			if (mockTask != null) {
				mockTask.cancel(true);
			}
			mockTask = new MockLocationTask();
			mockTask.execute(data);
		}
		catch (Exception e){
			Log.e("start asyncTask", e.toString());
		}

		Intent mainIntent = new Intent(this, MainActivity.class);
		mainIntent.putExtra("frg_mode", "fixed");
		mainIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_SINGLE_TOP);
		// Request code 0 with FLAG_UPDATE_CURRENT reuses a matching pending intent and refreshes
		// its extras, so tapping the notification opens MainActivity in fixed mode.
		PendingIntent pIntent = PendingIntent.getActivity(this, 0, mainIntent,
				PendingIntent.FLAG_UPDATE_CURRENT);

		String title = getString(R.string.service_notif_fixed);
		String lat_long = title + "\n" + getString(R.string.address) +  ": " + address + "\n" + getString(R.string.latitude) + ": " +
                latitude + "\n" + getString(R.string.longitude) + ": " + longitude;

		NotificationCompat.Builder builder = new NotificationCompat.Builder(this)
				.setContentIntent(pIntent)
				.setSmallIcon(R.drawable.service_icon_fixed_24dp)
				.setWhen(System.currentTimeMillis())
				.setOngoing(true)
				.setContentTitle(getString(R.string.app_name)) // app name
				.setStyle(new NotificationCompat.BigTextStyle().bigText(lat_long)) // title, address, latitude and longitude
				.setOngoing(true)
				.setContentText(title); // title

		if(Prefs.isHideIconEnabled(this))
            builder.setPriority(Notification.PRIORITY_MIN);

		Notification notification = builder.build();
		notification.flags |= Notification.FLAG_NO_CLEAR;
		// onDestroy cancels the notification with this same id, 819236, so the two must stay
		// equal.
		startForeground(819236, notification);

	}

    @Override
    public void hearShake() {
        // The preference is read at the moment of the shake. stopSelf leads to onDestroy, which
        // removes the test providers.
        if(Prefs.isShakeStopEnabled(this)){
            UiUtils.showToast(this, getString(R.string.shake_message));
            stopSelf();
        }
    }


	/**
	 * Has no methods; bound clients receive only this handle.
	 */
	public class LocationBinder extends Binder {
	}

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}


	@Override
	public boolean onUnbind(Intent intent) {
		Log.e("SERVICE", "unbind");
		return super.onUnbind(intent);
	}


	/**
	 * Each cleanup step has its own try, so one failure does not skip the later steps. One example
	 * is a null mockTask when addTestProvider threw before the task was created.
	 */
	@Override
	public void onDestroy() {
        try {
			EventBus.getDefault().post(new ServiceStoppedEvent());
        } catch (Exception e) {
        }


		try {
			shakeDetector.stop();
		}
		catch (Exception e){
			Log.e("service on destroy" , e.toString());
		}

		try{
			mockTask.cancel(true);
			mockTask = null;
		}
		catch (Exception e){
			Log.e("service on destroy", e.toString());
		}


		try
		{
			try {
				locationManager.clearTestProviderEnabled(gpsProvider);
				locationManager.clearTestProviderLocation(gpsProvider);
				locationManager.clearTestProviderStatus(gpsProvider);
				locationManager.removeTestProvider(gpsProvider);
				if (LocationUtils.hasLocationPermission(this))
					locationManager.requestLocationUpdates(gpsProvider, 10, 0, this);
			}catch (Exception e){
				Log.e("service on destroy", e.toString());
			}

			try {
				locationManager.clearTestProviderEnabled(networkProvider);
				locationManager.clearTestProviderLocation(networkProvider);
				locationManager.clearTestProviderStatus(networkProvider);
				locationManager.removeTestProvider(networkProvider);
				if(LocationUtils.hasLocationPermission(this))
					locationManager.requestLocationUpdates(networkProvider, 10, 0, this);
			} catch (Exception e){
				Log.e("service on destroy", e.toString());
			}

			locationManager.removeUpdates(this);
		}

		finally {
			// Placed in finally so that super.onDestroy, cancelling the notification and
			// refreshing the widget still run if clearing the providers throws.
			super.onDestroy();
            try {
                ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).cancel(819236);
            } catch (Exception e){}
            LocationUtils.updateFixedWidget(this);

		}
	}




	@Override
	public void onLocationChanged(Location location) {

	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {

	}

	@Override
	public void onProviderEnabled(String provider) {

	}

	@Override
	public void onProviderDisabled(String provider) {

	}


	/**
	 * Raw AsyncTask whose loop never ends by itself. cancel(true) interrupts the worker thread,
	 * which ends the loop through the interrupt handling below.
	 */
	private class MockLocationTask extends AsyncTask {
		protected Void pushMockLocations(String... data) {
			double lat = Double.valueOf(data[0]);
			double lng = Double.valueOf(data[1]);

			while (true) {
				// GPS
				Location mockLocation = new Location(gpsProvider);
				mockLocation.setLatitude(lat);
				mockLocation.setLongitude(lng);
				mockLocation.setAccuracy(1f);
				mockLocation.setAltitude(altitude); // meters
				// Each pass gets a fresh timestamp, so every pushed fix carries the current time.
				mockLocation.setTime(System.currentTimeMillis());
				mockLocation.setBearing(0f);



				// Network
				Location mockLocation2 = new Location(networkProvider);
				mockLocation2.setLatitude(lat);
				mockLocation2.setLongitude(lng);
				mockLocation2.setAccuracy(1f);
				mockLocation2.setAltitude(altitude); // meters
				mockLocation2.setTime(System.currentTimeMillis());
				mockLocation2.setBearing(0f);

                // call Location.makeComplete() through reflection where it exists
                Method locationJellyBeanFixMethod;
                // When makeComplete is absent, getMethod throws. The exception is logged on every
                // pass and both locations are still pushed.
                try {
                    locationJellyBeanFixMethod = Location.class.getMethod("makeComplete");
                    if(locationJellyBeanFixMethod != null){
                        locationJellyBeanFixMethod.invoke(mockLocation);
                        locationJellyBeanFixMethod.invoke(mockLocation2);
                    }
                }
                catch(Exception e){
					Log.e("jellybean method", e.toString());
                }


				locationManager.setTestProviderLocation(gpsProvider, mockLocation);
				locationManager.setTestProviderLocation(networkProvider,
						mockLocation2);

				try {
					Thread.sleep(updateInterval);
					// sleep throws if the thread is interrupted during the wait. This check also
					// catches an interrupt flag still set after sleep returns. Either path returns
					// null and ends the task.
					if (Thread.currentThread().isInterrupted()) {
						throw new InterruptedException("");
					}
				} catch (InterruptedException e) {
					return null;
				}
			}
		}

		@Override
		protected Object doInBackground(Object[] params) {
			// params is the String[] given to execute in startMocking, with latitude first and
			// longitude second.
			return pushMockLocations((String[]) params);
		}
	}

	/**
	 * Runs on every start request. Each call reloads the stored location and restarts mocking, and
	 * startMocking replaces any earlier task. The intent is not read, so a sticky restart with a
	 * null intent still loads from preferences.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		AppPreferences store = new AppPreferences(this);
		locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
		FakeLocation location = store.getCurrentLocation();

		latitude = location.getLatitude();
		longitude = location.getLongitude();
		address = location.getName();

		// Get update interval from preferences
		updateInterval = store.getUpdateInterval();
		// Get altitude from preferences
		altitude = store.getAltitude();

        try {
            startMocking();
        } catch (SecurityException e) {
            // START_NOT_STICKY means the system does not recreate a service that cannot mock.
            stopSelf();
            return START_NOT_STICKY;
        }

        // update the fixed location widget
		LocationUtils.updateFixedWidget(this);


		// initialize ShakeDetector
        try {
            // Stops the detector from an earlier start so that two detectors never listen at the
            // same time.
            if (shakeDetector != null) {
                shakeDetector.stop();
            }
            shakeDetector = new ShakeDetector(this);
            if (Prefs.isShakeStopEnabled(this)) {
                SensorManager sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
                shakeDetector.start(sensorManager);
            } else {
                shakeDetector.stop();
            }
        } catch (Exception e){
            Log.e("ShakeDetector", e.toString());
        }

		// START_STICKY asks the system to recreate the service if its process is killed.
		return START_STICKY;
	}


}
