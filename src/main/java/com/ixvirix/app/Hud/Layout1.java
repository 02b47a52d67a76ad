/*
 * A RelativeLayout that inflates R.layout.layout1 into itself and delegates HUD work to a
 * HudValueSetterNavigation built at construction. Location and navigation updates, mirror mode and
 * the listener all pass straight to that setter. activate and navigation removal do nothing here;
 * HudManager never calls activate for this layout.
 */
package com.ixvirix.app.Hud;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.ixvirix.app.Managers.LocationManager;
import com.ixvirix.app.R;
import com.telberix.lib.Parsing.NavigationInfo;

public class Layout1 extends RelativeLayout implements HudLayout {
    HudValueSetterNavigation valueSetter;

    public Layout1(Context context) {
        this(context, null);
    }

    /**
     * inflate with this as root attaches the inflated children, so manage can find its views
     * immediately; its settings are read during construction.
     */
    public Layout1(Context context, AttributeSet attrs) {
        super(context, attrs);
        valueSetter = new HudValueSetterNavigation();
        View view = inflate(getContext(), R.layout.layout1, this);
        valueSetter.manage(context, view);
    }

    @Override
    public void onLocationInfo(Context context, LocationManager.LocationInfo locationInfo) {
        valueSetter.onLocationInfo(context, locationInfo);
    }

    @Override
    public void onNavigationInfo(Context context, NavigationInfo navigationInfo) {
        valueSetter.onNavigationInfo(context, navigationInfo);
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

    }

    @Override
    public void setListener(Listener listener) {
        valueSetter.setListener(listener);
    }
}
