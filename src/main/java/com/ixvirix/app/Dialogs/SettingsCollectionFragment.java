/*
 * Hosts a swipe pager of settings pages with a TabLayout that follows it. onCreateView only
 * inflates the layout. onViewCreated then builds a SettingsPageCollectionAdapter, sets the pager's
 * offscreen limit and page margin, and links the tabs through TabLayoutMediator. Tab 0 is titled
 * navigation and tab 1 driving.
 */
package com.ixvirix.app.Dialogs;

import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.viewpager2.widget.MarginPageTransformer;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;
import com.ixvirix.app.R;

public class SettingsCollectionFragment extends Fragment {

    SettingsPageCollectionAdapter settingsPageCollectionAdapter;
    ViewPager2 viewPager;

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState
    ) {
        return inflater.inflate(R.layout.fragment_swipe, container, false);
    }

    /**
     * Scales by the system display density and truncates; 10 dp at density 2.75 gives 27.5, stored
     * as 27 px.
     */
    private int dpToPx(int dp) {
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        settingsPageCollectionAdapter = new SettingsPageCollectionAdapter(this, getContext());
        viewPager = view.findViewById(R.id.pager);

        // Keeps up to two pages on each side of the current one alive, so swiping back does not
        // rebuild them.
        viewPager.setOffscreenPageLimit(2);
        viewPager.setAdapter(settingsPageCollectionAdapter);
        // Puts a 10 dp gap between pages while swiping.
        viewPager.setPageTransformer(new MarginPageTransformer(dpToPx(10)));

        final TabLayout tabs = view.findViewById(R.id.tab_layout);
        // attach() needs the pager's adapter to be set already, so it must follow setAdapter.
        new TabLayoutMediator(tabs, viewPager,
                new TabLayoutMediator.TabConfigurationStrategy() {
                    @Override public void onConfigureTab(TabLayout.Tab tab, int position) {
                        // Only positions 0 and 1 get a title; any other page's tab has no text.
                        switch (position) {
                            case 0:
                                tab.setText(getString(R.string.navigation));
                                break;
                            case 1:
                                tab.setText(getString(R.string.driving));
                                break;
                        }
                    }
                }).attach();
    }
}
