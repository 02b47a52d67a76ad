/*
 * Writes parsed navigation notification values to the Firebase Realtime Database, and reads them
 * back for tests. Each record's path is built from outcome, package, type, language, SDK level,
 * device model, user id and time. Each log call first goes through loginAndLoadConfig, which needs
 * a signed-in user and the remote flag from RemoteConfigManager. Only after that does it attach a
 * listener on the "config" node that keeps the shared Config current. The per-kind Config flags
 * and a shared time throttle then decide whether log writes anything, and logEnd detaches the
 * config listener so a later active call attaches it again.
 */
package com.telberix.lib.Firebase;

import android.os.Build;
import android.os.LocaleList;
import android.util.Log;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.telberix.lib.Parsing.NotificationValues;

public class DatabaseManager {

    public interface DataListener {
        void onDataSuccess(DataSnapshot dataSnapshot);
        void onDataFailed();
    }

    /**
     * Defaults apply until the "config" node is read; the snapshot is mapped onto these public
     * fields by name, and logFrequency is in milliseconds.
     */
    static public class Config {
        public int logFrequency = 10000;
        public boolean logSuccessPT = false;
        public boolean logFailurePT = false;
        public boolean logSuccessCar = false;
        public boolean logFailureCar = false;
    }

    /**
     * Replaced whole by the config listener, never changed in place; with every flag off by
     * default, nothing is logged until a loaded config turns one on.
     */
    static Config config = new Config();
    /**
     * Starts at zero, so the first log call always passes the throttle.
     */
    static long lastLogTime;
    static ValueEventListener  configListener = null;
    static DatabaseReference configDBReference = null;

    /**
     * One throttle shared by all four log kinds: with logFrequency 10000, a car success at t=0 ms
     * is written and a PT failure at t=4000 ms is dropped. The time is stored only when true is
     * returned, so dropped calls do not push the window forward.
     */
    private static boolean shouldLog() {

        if((System.currentTimeMillis() -lastLogTime) < config.logFrequency) {
            return false;
        }

        lastLogTime = System.currentTimeMillis();
        return true;
    }

    static public void logCarSuccess(String packageName, NotificationValues pNotificationValues) {
        try {
            // With no user signed in, this starts anonymous sign-in and returns false, so this
            // record is dropped and only calls after sign-in can be written; exceptions are caught
            // so logging never reaches the caller.
            if(!loginAndLoadConfig(null)) return;
            if(!config.logSuccessCar) return;
            log("success/", "car", packageName, pNotificationValues);
        } catch (Exception e) {
            Log.e("navigationwear", "DatabaseManager: "+e);
        }
    }

    static public void logCarFailure(String packageName, NotificationValues pNotificationValues) {
        try {
            if(!loginAndLoadConfig(null)) return;
            if(!config.logFailureCar) return;
            log("failure/", "car", packageName, pNotificationValues);
        } catch (Exception e) {
            Log.e("navigationwear", "DatabaseManager: "+e);
        }
    }

    static public void logPTSuccess(String packageName, NotificationValues pNotificationValues) {
        try {
            if(!loginAndLoadConfig(null)) return;
            if(!config.logSuccessPT) return;
            log("success/", "pt", packageName, pNotificationValues);
        } catch (Exception e) {
            Log.e("navigationwear", "DatabaseManager: "+e);
        }
    }

    static public void logPTFailure(String packageName, NotificationValues pNotificationValues) {
        try {
            if(!loginAndLoadConfig(null)) return;
            if(!config.logFailurePT) return;
            log("failure/", "pt", packageName, pNotificationValues);
        } catch (Exception e) {
            Log.e("navigationwear", "DatabaseManager: "+e);
        }
    }

    /**
     * Reads the whole subtree at path once, such as "success" or "failure" from TestManager. With
     * a user present, onLoginSuccess fires before the remote flag is checked, so reads do not
     * depend on that flag; with no user, the read waits for sign-in to complete.
     */
    static public void getAllRecords(String path, DataListener listener) {
        loginAndLoadConfig(new LoginListener() {
            @Override
            public void onLoginSuccess() {
                FirebaseDatabase database = FirebaseDatabase.getInstance();

                DatabaseReference ref = database.getReference().child(path);
                ref.get().addOnCompleteListener(task -> {
                    if (task.isSuccessful()) {
                        Log.d("navigationwear", "DatabaseManager: getAllRecords success");
                        listener.onDataSuccess(task.getResult());
                    }
                    else {
                        Log.e("navigationwear", "DatabaseManager: "+task.getException());
                        listener.onDataFailed();
                    }
                });
            }

            @Override
            public void onLoginFailed() {
                listener.onDataFailed();
            }
        });

    }

    /**
     * Built when this class is initialised, which starts the remote config fetch; isActiveDbData
     * stays false until that fetch finishes.
     */
    static RemoteConfigManager remoteConfigManager = new RemoteConfigManager();

    private interface LoginListener {
        void onLoginSuccess();

        void onLoginFailed();
    }

    /**
     * A null listener is accepted; the log methods pass null because they only need sign-in
     * started.
     */
    private static void signInAnonymously(LoginListener loginListener) {

        FirebaseAuth.getInstance().signInAnonymously()
            .addOnCompleteListener(task -> {
                if (task.isSuccessful()) {
                    Log.d("navigationwear", "signInAnonymously:success");
                    if (loginListener!=null) loginListener.onLoginSuccess();
                } else {
                    Log.d("navigationwear", "signInAnonymously:failure", task.getException());
                    if (loginListener!=null) loginListener.onLoginFailed();
                }
            });
    }

    /**
     * Returns true only when a user is signed in and the remote flag is on. When the flag is off
     * it also removes the config listener. An exception returns true, so a log call then goes on
     * to the config flags.
     */
    private static boolean loginAndLoadConfig(LoginListener loginListener) {
        try {
            if (FirebaseAuth.getInstance().getCurrentUser() == null) {
                signInAnonymously(loginListener);
                return false;
            } else {
                if (loginListener!=null) loginListener.onLoginSuccess();
            }

            if (!remoteConfigManager.isActiveDbData()){
                logEnd();
                return false;
            } else {
                // Attaches the config listener only once until logEnd clears it.
                loadConfig();
            }
            return true;
        } catch (Exception e) {
            Log.e("navigationwear", "Unable to login and load config: " + e.getMessage());
            return true;
        }
    }

    /**
     * Repeats the remote flag check but not the sign-in check; with no current user, getUid throws
     * inside the try and the catch ends the call without writing.
     */
    static public void log(String pPath, String type, String packageName, NotificationValues pNotificationValues) {
        if (!remoteConfigManager.isActiveDbData()){
            logEnd();
            return;
        }
        try {
            if(!shouldLog()) return;

            String language = LocaleList.getDefault().get(0).getLanguage();

            String path = pPath;
            // Firebase keys may not contain dots, so "com.example.nav" becomes "com_example_nav".
            // A full path looks like "success/com_example_nav/car/en/33/Acme__X1/<uid>/<millis>".
            path += packageName.replaceAll("\\.","_");
            path += "/"+type;
            path += "/"+language;
            path += "/"+Build.VERSION.SDK_INT;
            path += "/"+ getPhoneModel();
            path += "/"+ FirebaseAuth.getInstance().getCurrentUser().getUid();
            path += "/"+System.currentTimeMillis();

            DatabaseReference database = FirebaseDatabase.getInstance().getReference(path);
            database.setValue(pNotificationValues).addOnCompleteListener(task -> {
                if (task.isSuccessful()) {
                    Log.d("navigationwear", "sending data to db:success");
                } else {
                    Log.d("navigationwear", "sending data to db:failure", task.getException());
                }
            });
        } catch (Exception e) {
            Log.e("navigationwear", "DatabaseManager error: "+e.getMessage());
        }
    }

    /**
     * Each character other than a letter, digit or underscore becomes an underscore so the result
     * fits one key: "Acme Inc." and "X-1" give "Acme_Inc___X_1".
     */
    private static String getPhoneModel() {
        String manufacturer = Build.MANUFACTURER.replaceAll("[^a-zA-Z0-9_]","_");
        String model = Build.MODEL.replaceAll("[^a-zA-Z0-9_]","_");
        return manufacturer + "__"+model;
    }

    private static void loadConfig() {
        // A non-null listener marks an active subscription; without this guard every log call
        // would add another listener on "config".
        if(configListener != null) return;

        configDBReference = FirebaseDatabase.getInstance().getReference("config");
        configListener = configDBReference.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // Null when the node is absent, in which case the current config is kept.
                Config newConfig = dataSnapshot.getValue(Config.class);
                if (newConfig != null) {
                    Log.d("navigationwear", "configListener:configLoaded");
                    config = newConfig;
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                // configListener stays set here, so loadConfig will not attach again until logEnd
                // clears it.
                Log.w("navigationwear", "configListener:onCancelled", databaseError.toException());
            }
        });
    }

    /**
     * Called when the remote flag is off and when NotificationService sees navigation end; it
     * resets both fields so a later loadConfig subscribes again.
     */
    static public void logEnd() {
        try {
            if (configDBReference!=null && configListener!=null) {
                configDBReference.removeEventListener(configListener);
                configListener = null;
                configDBReference = null;
            }
        } catch (Exception e) { }
    }
}
