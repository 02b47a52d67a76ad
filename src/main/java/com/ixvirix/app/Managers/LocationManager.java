/*
 * Builds trip statistics from successive location fixes. It adds up distance, counts updates,
 * keeps a running average speed, and passes the same shared LocationInfo to a listener after each
 * fix. Trip totals are written to shared preferences on every update and on reset, and setListener
 * reloads them so a trip continues across sessions.
 */
package com.ixvirix.app.Managers;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;

import com.ixvirix.app.Format;
import com.ixvirix.app.Settings;

public class LocationManager
{
	/**
	 * Null until the first fix, so that fix adds no distance.
	 */
	Location m_lastLocation;
	
	LocationInfo locationInfo = new LocationInfo();
	
	/**
	 * Mutable holder for the current values. Its getters format each value using the unit system
	 * from Settings.
	 */
	public static class LocationInfo
	{
		public float currentSpeed = 0.0f;
		/**
		 * Number of speed samples that make up the running average.
		 */
		public int currentTripSpeedNumber = 0;
		
		public float currentTripDistance = 0.0f;
		public int currentTripDuration = 0;
		public float currentTripAverageSpeed = 0.0f;
		public double currentElevation = 0.0;
		public float currentAccuracy = 0.0f;
		
		/**
		 * The context isn't used, since the duration format doesn't depend on the unit setting.
		 */
		public String getTripDuration(Context context)
		{
			return Format.timeSpan(currentTripDuration, true);
		}
		public String getTripDistance(Context context)
		{
			// The distance is truncated to whole units before formatting, so 1234.9 is shown as
			// 1234.
			return Format.distance(Settings.isMetricFormat(context), (int)currentTripDistance, false);
		}
		public String getTripAverageSpeed(Context context)
		{
			return Format.speed(Settings.isMetricFormat(context), currentTripAverageSpeed, true);
		}
		public String getCurrentElevation(Context context)
		{
			return Format.altitude(Settings.isMetricFormat(context), (float)currentElevation);
		}
		public String getCurrentSpeed(Context context)
		{
			return Format.speed(Settings.isMetricFormat(context), currentSpeed, false);
		}
		
	}

	public interface Listener
	{
		public void onLocationInfo(Context context, LocationInfo locationInfo);
	}

	Listener listener;

	public void setListener(Context context, Listener listener)
	{
		// Restore values from last session
		loadLocationValues(context);

		this.listener = listener;
	}

	public void onLocationChanged(Context context, Location location)
	{
		// Distance is added only when the new fix reports a speed above zero, so position drift
		// while standing still is not counted.
		if (m_lastLocation != null)
			if (location.getSpeed() > 0)
				locationInfo.currentTripDistance += m_lastLocation.distanceTo(location);

		m_lastLocation = location;

		// Trip duration counts location updates
		locationInfo.currentTripDuration++;

		locationInfo.currentElevation = location.getAltitude();
		locationInfo.currentAccuracy = location.getAccuracy();

		locationInfo.currentSpeed = location.getSpeed();
		// Example: the count goes from 2 to 3, the old average is 10 and the new speed is 16, so
		// the new average is (2*10+16)/3 = 12.
		locationInfo.currentTripSpeedNumber++;
		// The count already includes this sample, so the old average weighs the n - 1 before it.
		locationInfo.currentTripAverageSpeed = ((locationInfo.currentTripSpeedNumber - 1) * locationInfo.currentTripAverageSpeed + locationInfo.currentSpeed) / locationInfo.currentTripSpeedNumber;


		if (listener != null)
			listener.onLocationInfo(context, locationInfo);

		// Only the four trip totals are saved. Speed, elevation and accuracy are taken fresh from
		// the next fix.
		storeLocationValues(context);
	}

	/**
	 * This replaces the object rather than clearing it, so a reference the listener kept still
	 * shows the old values. m_lastLocation is kept, so the next fix adds its distance from the fix
	 * before the reset.
	 */
	public void reset(Context context)
	{
		locationInfo = new LocationInfo();
		storeLocationValues(context);
	}

	private void storeLocationValues(Context context)
	{
		SharedPreferences prefs = context.getSharedPreferences("ixvirix", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt("currentTripSpeedNumber", locationInfo.currentTripSpeedNumber);
		editor.putFloat("currentTripAverageSpeed", locationInfo.currentTripAverageSpeed);
		editor.putFloat("currentTripDistance", locationInfo.currentTripDistance);
		editor.putInt("currentTripDuration", locationInfo.currentTripDuration);
		// apply writes the values asynchronously, so the caller does not wait for storage.
		editor.apply();
	}

	/**
	 * Missing keys fall back to zero, the same as a fresh LocationInfo.
	 */
	private void loadLocationValues(Context context)
	{
		SharedPreferences prefs = context.getSharedPreferences("ixvirix", Context.MODE_PRIVATE);
		locationInfo.currentTripSpeedNumber = prefs.getInt("currentTripSpeedNumber", 0);
		locationInfo.currentTripAverageSpeed = prefs.getFloat("currentTripAverageSpeed", 0.0f);
		locationInfo.currentTripDistance = prefs.getFloat("currentTripDistance", 0.0f);
		locationInfo.currentTripDuration = prefs.getInt("currentTripDuration", 0);
	}

}
