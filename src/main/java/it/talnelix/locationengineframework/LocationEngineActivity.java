/*
 * Wraps LocationManager for subclasses: startMonitoringUserLocation registers a listener on the
 * network and/or GPS provider, forwards each fix to a LocationEngineListener, and returns the last
 * known fix with a status code. startMonitoringProximityLocation adds a proximity alert delivered
 * by broadcast to a registered receiver. onCreate must run before either method, since both use
 * the LocationManager it obtains.
 */
package it.talnelix.locationengineframework;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;

import it.talnelix.locationengineframework.proximity.LocationEngineProximityListener;
import it.talnelix.locationengineframework.proximity.LocationEngineProximityReceiver;
import it.talnelix.locationengineframework.proximity.ProximityListenerContainer;
import it.talnelix.locationengineframework.utilities.LocationEngineObj;

import java.util.Locale;

/**
 * Base activity that reads network and GPS availability each time monitoring starts and stops the
 * stored location listener, on every provider it was registered for, in onPause.
 */
public class LocationEngineActivity extends FragmentActivity {

	/**
	 * Broadcast action shared by the proximity PendingIntent and the receiver's IntentFilter; the
	 * two must match for alerts to arrive.
	 */
	private static final String PROXIMITY_INTENT_CODE = "proximity";
	// Private Objects
	private Geocoder geoCoder;
	// OnChangeUpdate listener paramether
	private long distanceChangeUpdate = 10;  // in Meter.
	/**
	 * Passed with distanceChangeUpdate to requestLocationUpdates as the minimum time and distance
	 * between updates, 60000 ms being one minute.
	 */
	private long timeChangeUpdate = 60000; // in Milliseconds.
	// Booleans availability providers
	private boolean isGPSProviderEnable = false;
	private boolean isNetworkEnable = false;
	// artifacts
	private LocationManager mLocationManager = null;
	private LocationListener mLocationListener = null;
	private LocationEngineProximityReceiver mProximityReceiver = null;
	private PendingIntent mProximityIntent = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.e("LocationEngineFramework", "start OnCreate");
		mLocationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		geoCoder = new Geocoder(this, Locale.getDefault());
	}

	@Override
	protected void onPause() {
		super.onPause();
		Log.e("LocationEngineFramework", "start OnPause");
		// After this, no fixes arrive until startMonitoringUserLocation registers a listener
		// again.
		if (mLocationManager != null) {
			if (mLocationListener != null)
				mLocationManager.removeUpdates(mLocationListener);
		}
	}

	// The proximity alert and its receiver live until the activity is destroyed.
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// A non-null receiver means startMonitoringProximityLocation ran, so mProximityIntent is
		// set too.
		if (mProximityReceiver != null) {
			unregisterReceiver(mProximityReceiver);
			mLocationManager.removeProximityAlert(mProximityIntent);
		}
	}

	/**
	 * Read only when listeners are registered, so a new value takes effect on the next
	 * startMonitoringUserLocation call.
	 */
	public void setOnDistanceChangeUpdateValue(long val)
	{
		this.distanceChangeUpdate = val;
	}

	public void setOnTimeChangeUpdateValue(long val)
	{
		this.timeChangeUpdate = val;
	}

	/**
	 * Returns the last known fix with a status: -1 both providers on, 2 network only, 3 GPS only,
	 * 1 neither (null location). When GPS is on and no last known fix is found, the method returns
	 * null instead of an object.
	 */
	public LocationEngineObj startMonitoringUserLocation(final LocationEngineListener listener)
	{
		LocationEngineObj locationObj = null;
		Location criteriaLocation = null;
		int error = -1;
		isGPSProviderEnable = mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
		isNetworkEnable = mLocationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
		// A second call replaces the listener of the first, which is stopped here.
		if (mLocationListener != null)
			mLocationManager.removeUpdates(mLocationListener);

		if (isGPSProviderEnable == true || isNetworkEnable == true) {

			if (isNetworkEnable == true) {
				mLocationListener = new LocationListener() {

					public void onStatusChanged(String provider, int status, Bundle extras) {}
					public void onProviderEnabled(String provider) {}
					public void onProviderDisabled(String provider) {}

					@Override
					public void onLocationChanged(Location location) {
						if(listener!= null){
							// Live fixes always carry -1, unlike the status code of the returned
							// object.
							listener.onLocationChangeAsCriteria(new LocationEngineObj(location, -1));
						}
					}
				};

				mLocationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, this.timeChangeUpdate, this.distanceChangeUpdate, mLocationListener);
				if (mLocationManager != null) {
					criteriaLocation = mLocationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
				}
			}
			else
				error = 3;

			if (isGPSProviderEnable == true)
			{
				// GPS is consulted only when the network gave no last known fix; with a network
				// fix in hand, GPS is not registered.
				if (criteriaLocation == null)
				{
					// With the network on, its listener is registered for GPS too, so the one
					// removeUpdates in onPause stops both.
					if (isNetworkEnable == false) mLocationListener = new LocationListener() {

						public void onStatusChanged(String provider, int status, Bundle extras) {}
						public void onProviderEnabled(String provider) {}
						public void onProviderDisabled(String provider) {}

						@Override
						public void onLocationChanged(Location location) {
							if(listener!= null){
								listener.onLocationChangeAsCriteria(new LocationEngineObj(location, -1));
							}
						}
					};

					mLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, this.timeChangeUpdate, this.distanceChangeUpdate, mLocationListener);
					if (mLocationManager != null) {
						criteriaLocation = mLocationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
						if (criteriaLocation == null)
						{
							// No fix from either provider: the caller gets null, though listeners
							// stay registered and later fixes still arrive.
							return  null;
						}
					}
				}
			}
			else
			{
				// GPS off here means the network is on, so error is still -1 and becomes 2.
				if (error == 3)
				{
					error = 1;
				}
				else
				{
					error = 2;
				}
			}

			locationObj = new LocationEngineObj(criteriaLocation, error);
		}
		else  // neither network nor gps provider active.
			locationObj = new LocationEngineObj(null, 1);

		return locationObj;
	}

	public void startMonitoringProximityLocation(Location proxyObj, long radius, long expiration, LocationEngineProximityListener listener) {
		if (mLocationManager != null) {
			Intent intent = new Intent(PROXIMITY_INTENT_CODE);
			ProximityListenerContainer.setListener(listener);
			// Same action and request code 0 on every call, so each call yields a PendingIntent
			// equal to the one onDestroy removes.
			mProximityIntent = PendingIntent.getBroadcast(this, 0, intent, 0);
			// Radius is in meters and expiration in milliseconds, -1 meaning no expiry; proxyObj
			// must be non-null.
			mLocationManager.addProximityAlert(proxyObj.getLatitude(), proxyObj.getLongitude(), radius, expiration, mProximityIntent);

			// One receiver serves every call, so each crossing reaches the listener once.
			IntentFilter filter = new IntentFilter(PROXIMITY_INTENT_CODE);
			if (mProximityReceiver == null)
				registerReceiver(mProximityReceiver = new LocationEngineProximityReceiver(), filter);
		}
	}
}
