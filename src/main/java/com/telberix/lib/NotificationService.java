package com.telberix.lib;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.LocaleList;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;
import android.util.Log;

import com.telberix.lib.Firebase.AnalyticsManager;
import com.telberix.lib.Firebase.DatabaseManager;
import com.telberix.lib.Parsing.NavigationInfo;
import com.telberix.lib.Parsing.NotificationParser;
import com.telberix.lib.Parsing.NotificationValues;
import com.telberix.lib.Parsing.NotificationValuesParser;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Watches all status bar notifications and turns navigation ones into NavigationInfo. While
 * navigation lasts, it pushes the latest info to the listener once a second.
 */
public class NotificationService  extends NotificationListenerService {

    /**
     * Static, so the last parsed state can be read outside the service. It is reset only when a
     * Google Maps notification is removed.
     */
    static public NavigationInfo navigationInfo;
    static public NotificationValues notificationValues;
    /**
     * Duration text taken as the starting point for progress. Empty means no start point yet, so
     * the next parsed info sets it.
     */
    static public String naviStartDuration = "";
    static public boolean connected = false;

    class AppCommandReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (TelbeRix.instance().getListener() != null) {
                TelbeRix.instance().getListener().onCommandReceived(NotificationService.this,intent);
            }
        }
    }

    /**
     * Bound to the looper of the thread that creates the service, so timer ticks are handed back
     * to that thread before the listener is called.
     */
    private final Handler mHandler = new Handler();
    private Timer mTimer = null;
    private AppCommandReceiver mCommandReceiver;

    public void onCreate() {
        super.onCreate();
        Log.d("navigationwear", "Notification service created");
    }

    public void onListenerConnected() {
        super.onListenerConnected();
        Log.d("navigationwear", "Notification service connected");
        try {

            // register receiver of commands, in place of the one of an earlier connection
            if (mCommandReceiver != null) unregisterReceiver(mCommandReceiver);
            mCommandReceiver = new AppCommandReceiver();
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(TelbeRix.ACTION_COMMAND);
            // The export flag exists from API 33. NOT_EXPORTED limits command broadcasts to this
            // app.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                registerReceiver(mCommandReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                registerReceiver(mCommandReceiver, intentFilter);
            }

            // send broadcast that service is created
            Intent intent = new Intent(TelbeRix.ACTION_STATE);
            intent.putExtra(TelbeRix.ACTION_STATE_NAME, TelbeRix.ACTION_STATE_VALUE_CREATED);
            sendBroadcast(intent);


            // Set before the listener callback and the replay below, so both see the service as
            // connected.
            connected = true;

            if (TelbeRix.instance().getListener() != null) {
                TelbeRix.instance().getListener().onServiceConnected(this);
            }

            // Replays notifications already showing. Navigation started before the service
            // connected is then picked up without waiting for the next update.
            for (StatusBarNotification sbn : getActiveNotifications()) {
                onNotificationPosted(sbn);
            }

            AnalyticsManager.logMapsVersion(this);


        } catch (Exception e) {
            // Any throw skips every later step. For example, if registering fails, connected stays
            // false and nothing is replayed.
            Log.e("navigationwear", "Exception in notification service: " + e.getMessage());
        }
    }

    /**
     * Called when notification service destroyed
     */
    @Override
    public void onDestroy() {
        try {
            stopSendingTimer();

            if (TelbeRix.instance().getListener() != null) {
                TelbeRix.instance().getListener().onServiceDestroyed(this);
            }

            // Runs after the timer stops and the listener is told. A throw here then skips only
            // the connected reset.
            unregisterReceiver(mCommandReceiver);

            connected = false;
        } catch (Exception e) {}
        super.onDestroy();
    }

    /**
     * Called when notification posted. Extract notification values and navigation info,
     * then start timer sending navigation info to listener.
     */
    @Override
    public void onNotificationPosted(StatusBarNotification sbn) {
        try {

            if (sbn == null) {
                return;
            }

            String pkg = sbn.getPackageName();
            if (pkg == null) {
                return;
            }

            // try extract navigation info from values
            NavigationInfo navigationInfo = getNavigationInfo(sbn);

            // Every app's notifications pass through here. Those with no parser or no directions
            // are ignored and leave earlier state untouched.
            if((navigationInfo == null) || !navigationInfo.hasDirections()) {
                return;
            }

            // set start duration
            if((NotificationService.navigationInfo == null) || naviStartDuration.isEmpty()) {
                // calculate start duration i.e. after turn on navigation, after resume service
                naviStartDuration = navigationInfo.duration;
            }
            NotificationService.navigationInfo = navigationInfo;

            // set progress of navigation
            if(!navigationInfo.setProgress(this, naviStartDuration)) {
                // if progress not set, something happened with navigation, so move start point to current point
                naviStartDuration = navigationInfo.duration;
            }

            // Does nothing if the timer is already running, so repeated posts never stack timers.
            startSendingTimer();

        } catch (Exception e) {
            Log.e("navigationwear", "Exception in notification service: " + e.getMessage());
        }
    }

    /**
     * Called when notification removed. For notifications of a supported app stop sending timer and clear navigation info.
     */
    @Override
    public void onNotificationRemoved(StatusBarNotification sbn) {
        try {
            if(sbn == null) {
                return;
            }
            // Removals from a package that has a parser, the apps whose posts start navigation, end
            // it. Removals from other packages leave the state and the timer running.
            if((sbn.getPackageName() == null) || NotificationValuesParser.build(sbn.getPackageName(), LocaleList.getDefault().get(0).getLanguage()) == null) {
                return;
            }

            // Detaches the remote config listener. loadConfig attaches it again on the next
            // logging call that passes the checks.
            DatabaseManager.logEnd();

            stopSendingTimer();
            navigationInfo = null;
            naviStartDuration = "";
            notificationValues = null;

            if(TelbeRix.instance().getListener() != null) {
                TelbeRix.instance().getListener().onNavigationInfoRemoved(this);
            }
        } catch (Exception e) {
            Log.e("navigationwear", "Exception in notification service: " + e.getMessage());
        }
    }

    /**
     * Extract navigation info from notification
     * @param sbn notification
     * @return navigation info
     */
    private NavigationInfo getNavigationInfo(StatusBarNotification sbn) {

        // The parser is chosen by package and by the language of the first system locale. Null
        // means the combination is unsupported, and notificationValues then keeps its previous
        // value.
        NotificationValuesParser valuesParser = NotificationValuesParser.build(sbn.getPackageName(), LocaleList.getDefault().get(0).getLanguage());
        if(valuesParser == null) {
            return null;
        }

        // Stored before parsing, so the timer keeps sending these raw values even when they yield
        // no directions.
        notificationValues = NotificationParser.parse(this, sbn);
        return valuesParser.parse(this, notificationValues);
    }

    /**
     * Start timer for sending navigation info
     */
    private void startSendingTimer() {
        if (mTimer != null) { //Timer already started
            return;
        }

        mTimer = new Timer();
        // The timer thread only posts; sendNavigationInfo runs on the handler's thread. The first
        // tick comes after 1000 ms, then one every 1000 ms at a fixed rate.
        mTimer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                Runnable runnable = new Runnable() {
                    @Override
                    public void run() {
                        try {
                            sendNavigationInfo();
                        } catch (Exception e) {
                            Log.e("navigationwear", "Exception in notification service: " + e.getMessage());
                        }
                    }
                };
                mHandler.post(runnable);
            }
        }, 1000, 1000);
    }

    /**
     * Stop timer for sending navigation info
     */
    private void stopSendingTimer() {
        if (mTimer == null) { //Timer already stopped
            return;
        }
        // A cancelled Timer cannot be scheduled again, so the reference is cleared and the next
        // start creates a new one.
        mTimer.cancel();
        mTimer = null;
    }

    /**
     * Call listener to send navigation info
     */
    private void sendNavigationInfo() {

        if(TelbeRix.instance().getListener() != null) {
            // Values go out on every tick, even when null or without directions. Info goes out
            // only when it has directions.
            TelbeRix.instance().getListener().onNotificationValues(this, notificationValues);
        }

        if((navigationInfo != null) && navigationInfo.hasDirections()) {
            printNavigationInfo(navigationInfo);

            if (TelbeRix.instance().getListener() != null) {
                TelbeRix.instance().getListener().onNavigationInfo(this, navigationInfo);
            }
        }
    }

    /**
     * Print navigatio info to logs, FOR TESTING
     * @param navigationInfo
     */
    private void printNavigationInfo(NavigationInfo navigationInfo) {

        // print info to logs
        System.out.println("Navigation info -----------------");
        System.out.println("Navigation info signs: "+navigationInfo.signs);
        System.out.println("Navigation info distance: "+navigationInfo.distance);
        System.out.println("Navigation info duration: "+navigationInfo.duration);
        System.out.println("Navigation info length: "+navigationInfo.length);
        System.out.println("Navigation info eta: "+navigationInfo.eta);
    }
}
