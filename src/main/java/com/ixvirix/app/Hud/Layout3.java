/*
 * A RelativeLayout that inflates R.layout.layout3 into itself and delegates to a
 * HudValueSetterDriving. It reacts only to location updates and ignores navigation callbacks,
 * because HudManager switches to a navigation layout when navigation starts. activate forwards to
 * the setter, which attaches the compass view; HudManager calls it whenever it shows this layout.
 */
package com.ixvirix.app.Hud;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.ixvirix.app.Managers.LocationManager;
import com.ixvirix.app.R;
import com.telberix.lib.Parsing.NavigationInfo;

public class Layout3 extends RelativeLayout implements HudLayout {
    HudValueSetterDriving valueSetter;

    public Layout3(Context context) {
        this(context, null);
    }

    /**
     * Inflating with this as root lets manage find the child views and apply the Driving settings
     * during construction.
     */
    public Layout3(Context context, AttributeSet attrs) {
        super(context, attrs);
        valueSetter = new HudValueSetterDriving();
        View view = inflate(getContext(), R.layout.layout3, this);
        valueSetter.manage(context, view);
    }

    @Override
    public void onLocationInfo(Context context, LocationManager.LocationInfo locationInfo) {
        valueSetter.onLocationInfo(context, locationInfo);
    }

    @Override
    public void onNavigationInfo(Context context, NavigationInfo navigationInfo) {

    }

    @Override
    public void onNavigationInfoRemoved(Context context) {

    }

    @Override
    public void setMirrorMode(boolean isMirrorModeOn) {
        valueSetter.setMirrorMode(isMirrorModeOn);
    }

    @Override
    public void activate() {
        valueSetter.activate();
    }

    @Override
    public void setListener(Listener listener) {
        valueSetter.setListener(listener);
    }
}
