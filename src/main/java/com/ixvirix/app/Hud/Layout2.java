/*
 * A RelativeLayout that inflates R.layout.layout2 into itself and uses a HudValueSetterNavigation,
 * like Layout1 but with a different XML arrangement. Updates, mirror mode and the listener go
 * directly to the setter. activate and navigation removal are no-ops; HudManager shows this layout
 * when the Navigation layout setting is 1.
 */
package com.ixvirix.app.Hud;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.ixvirix.app.Managers.LocationManager;
import com.ixvirix.app.R;
import com.telberix.lib.Parsing.NavigationInfo;

public class Layout2  extends RelativeLayout implements HudLayout {
    HudValueSetterNavigation valueSetter;

    public Layout2(Context context) {
        this(context, null);
    }

    /**
     * The setter is created and managed after inflation into this view, so the settings applied
     * are those current when the view is built.
     */
    public Layout2(Context context, AttributeSet attrs) {
        super(context, attrs);
        valueSetter = new HudValueSetterNavigation();
        View view = inflate(getContext(), R.layout.layout2, this);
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
