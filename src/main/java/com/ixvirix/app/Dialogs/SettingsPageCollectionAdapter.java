/*
 * Supplies the settings pager's pages: one new SettingsPageFragment per HudLayout.Type constant.
 * Each page learns its position through the HUD_LAYOUT argument.
 */
package com.ixvirix.app.Dialogs;

import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import com.ixvirix.app.Hud.HudLayout;

public class SettingsPageCollectionAdapter extends FragmentStateAdapter {

    Context context;

    public SettingsPageCollectionAdapter(Fragment fragment, Context context) {
        super(fragment);
        this.context = context;
    }

    @Override public Fragment createFragment(int position) {
        // Return a NEW fragment instance in createFragment(int)
        Fragment fragment = new SettingsPageFragment();
        // Each page gets its position, from 0 to getItemCount()-1, as an int under HUD_LAYOUT.
        // Being in the arguments, it survives the page being recreated.
        Bundle args = new Bundle();
        // Our object is just an integer :-P
        args.putInt(SettingsPageFragment.HUD_LAYOUT, position);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public int getItemCount() {
        // One page for each Type constant, so the constants' order and count set the pages.
        return HudLayout.Type.values().length;
    }
}
