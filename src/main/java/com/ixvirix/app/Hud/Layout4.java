/*
 * A HUD screen that inflates its own layout into itself and passes the result to a driving value
 * setter. Location updates, activation, mirror mode and the listener are all forwarded to that
 * setter, while navigation callbacks are accepted and ignored.
 */
package com.ixvirix.app.Hud;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.ixvirix.app.Managers.LocationManager;
import com.ixvirix.app.R;
import com.telberix.lib.Parsing.NavigationInfo;

public class Layout4 extends RelativeLayout implements HudLayout
{
	HudValueSetterDriving valueSetter;
	
	public Layout4(Context context)
	{
		this(context, null);
	}
	
	 public Layout4(Context context, AttributeSet attrs)
	 {
	    super(context, attrs);
	    valueSetter = new HudValueSetterDriving();
	    // Inflating with this layout as the root attaches the layout's views here and returns this
	    // layout, so the value setter works on this view.
	    valueSetter.manage(context, inflate(getContext(), R.layout.layout4, this));
	 }
	 
	 /**
	  * Navigation updates are ignored, so this screen shows only location-derived values.
	  */
	 public void onNavigationInfo(Context context, NavigationInfo navInfo)
	 {

	 }

	 public void onNavigationInfoRemoved(Context context)
	 {

	 }

	 public void onLocationInfo(Context context, LocationManager.LocationInfo locationInfo)
	 {
		 valueSetter.onLocationInfo(context, locationInfo);
	 }


	public void activate() {
		valueSetter.activate();
	}
	@Override
	public void setMirrorMode(boolean mirror) {
		valueSetter.setMirrorMode(mirror);
	}

	@Override
	public void setListener(Listener listener) {
		valueSetter.setListener(listener);
	}
}
