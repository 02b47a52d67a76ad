package com.telberix.lib;

import android.content.Context;
import android.content.Intent;

import com.telberix.lib.Parsing.NavigationInfo;
import com.telberix.lib.Parsing.NotificationValues;

/**
 * Process-wide holder for the single listener that NotificationService reports to. The action and
 * package constants are shared by the code that sends and receives its broadcasts.
 */
public class TelbeRix {

    public static final String ACTION_COMMAND = "com.telberix.lib.COMMAND";
    public static final String ACTION_STATE = "com.telberix.lib.STATE";
    public static final String ACTION_STATE_NAME = "state";
    /**
     * Value of the "state" extra. It is sent on ACTION_STATE once the notification listener has
     * connected.
     */
    public static final String ACTION_STATE_VALUE_CREATED = "notification_service_created";

    public static final String OSMAND_PACKAGE = "net.osmand";
    public static final String OSMAND_PLUS_PACKAGE = "net.osmand.plus";
    /**
     * The app whose notifications NotificationValuesParser reads, so only its removals clear
     * navigation state in NotificationService.
     */
    public static final String GOOGLE_MAPS_PACKAGE = "com.google.android.apps.maps";



    private static TelbeRix mInstance;
    private Listener mListener = null;

    private TelbeRix() {
    }

    /**
     * Set listener
     */
    public void setListener(Listener listener) {
        // Only one listener is held, so setting one replaces the previous one. Null turns all
        // callbacks off, because every caller checks for null before dispatching.
        mListener = listener;
    }

    /**
     * Get listener
     */
    public Listener getListener() {
        return mListener;
    }

    /**
     * Get instance of connector
     */
    public static TelbeRix instance() {
        // Created on first call and kept for the process lifetime, so every caller shares the same
        // listener slot.
        if(mInstance == null) {
            mInstance = new TelbeRix();
        }
        return mInstance;
    }

    /**
     * Interface for listening connector events
     */
    public interface Listener {
        /**
         * Called when navigation info apear on gmaps or osm
         * @param context
         * @param info navigation info
         */
        public void onNavigationInfo(Context context, NavigationInfo info);

        /**
         * Called when navigation info disapear from gmaps or osm
         * @param context
         */
        public void onNavigationInfoRemoved(Context context);

        /**
         * Called just after success calculating navigation info from notification values
         * @param context
         */
        public void onParsingSuccess(Context context);

        /**
         * Called when notification values extracted from notification
         * @param context
         * @param values notification values
         */
        public void onNotificationValues(Context context, NotificationValues values);

        /**
         * Called when service started
         * @param context
         */
        public void onServiceConnected(Context context);

        /**
         * Called when service destroyed
         * @param context
         */
        public void onServiceDestroyed(Context context);

        /**
         * Called when commants i.e. from wearable or pause button
         * @param context
         * @param intent command
         */
        public void onCommandReceived(Context context, Intent intent);
    }
}
