/*
 * Turns compass azimuth readings into a display angle that corrects for the current screen
 * rotation. Each reading stores both the angle and the rotation for later reads, then notifies an
 * optional listener.
 */
package com.ixvirix.app.Managers;

import android.app.Activity;
import android.content.Context;
import android.view.Surface;

public class CompassManager
{
	/**
	 * Holds ROTATION_90 until the first azimuth arrives, after which it holds the rotation
	 * actually read.
	 */
	int mLastScreenRotation = Surface.ROTATION_90;
	float mLastAngle = 0;
	Listener mListener = null;
	
	public void setListener(Listener listener)
	{
		mListener = listener;
	}

	public interface Listener
	{
		void onNewAngle(Context context, float angle);
	}
	
	public void onNewAzimuth(Activity activity, float azimuth)
	{
		mLastAngle = computeAngle(activity, azimuth);

		// The listener gets the azimuth argument as passed in, while getLastAngle returns the
		// rotation-adjusted value.
		if (mListener != null)
			mListener.onNewAngle(activity, azimuth);
	}
	
	public float getLastAngle()
	{
		return mLastAngle;
	}

	public int getLastScreenRotation()
	{
		return mLastScreenRotation;
	}
	
	/**
	 * Negates the azimuth and subtracts an offset for the rotation: at ROTATION_90, an azimuth of
	 * 30 gives -120. Both 180 and 270 take the last branch, so 30 gives -300.
	 */
	private float computeAngle(Activity activity, float azimuth)
	{
		int rotation = activity.getWindowManager().getDefaultDisplay().getRotation();
		mLastScreenRotation = rotation;
		if (rotation == Surface.ROTATION_0)
			return -1.0f * azimuth;
		
		if (rotation == Surface.ROTATION_90)
			return (-1.0f * azimuth) - 90.0f;

		return (-1.0f * azimuth) - (270.0f);
	}
	
}
