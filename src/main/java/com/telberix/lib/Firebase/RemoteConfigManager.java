/*
 * Holds one boolean, read from the Remote Config key "active_db_data", that DatabaseManager uses
 * to turn database use on and off. The constructor starts an asynchronous fetch and activate;
 * until it completes, and after any failure, the value is false. Only a successful first fetch
 * subscribes to real-time updates, which activate and reread the key.
 */
package com.telberix.lib.Firebase;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.ConfigUpdate;
import com.google.firebase.remoteconfig.ConfigUpdateListener;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigException;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;

public class RemoteConfigManager {

    private static final String ACTIVE_DB_DATA_KEY = "active_db_data";
    private static final boolean DEFAULT_ACTIVE_DB_DATA_VALUE = false;
    /**
     * Written from completion callbacks and readable at any time; a read before the first fetch
     * completes gets false.
     */
    private boolean activeDbData = false;

    public RemoteConfigManager() {
        FirebaseRemoteConfig firebaseRemoteConfig = FirebaseRemoteConfig.getInstance();

        FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
                .setMinimumFetchIntervalInSeconds(10)
                .build();
        firebaseRemoteConfig.setConfigSettingsAsync(configSettings);

        firebaseRemoteConfig.fetchAndActivate().addOnCompleteListener(new OnCompleteListener<Boolean>() {
                                @Override
                                public void onComplete(@NonNull Task<Boolean> task) {
                                    if (task.isSuccessful()) {
                                        activeDbData = firebaseRemoteConfig.getBoolean(ACTIVE_DB_DATA_KEY);
                                        // Registered only inside the success branch, so after a
                                        // failed first fetch this instance gets no updates and the
                                        // value stays false.
                                        firebaseRemoteConfig.addOnConfigUpdateListener(new ConfigUpdateListener() {
                                            @Override
                                            public void onUpdate(@NonNull ConfigUpdate configUpdate) {
                                                // An update is only fetched; activate makes it
                                                // visible to getBoolean, and the key is reread when
                                                // activate finishes, whatever its result.
                                                firebaseRemoteConfig.activate().addOnCompleteListener(new OnCompleteListener() {
                                                    @Override
                                                    public void onComplete(@NonNull Task task) {
                                                        activeDbData = firebaseRemoteConfig.getBoolean(ACTIVE_DB_DATA_KEY);
                                                    }
                                                });
                                            }

                                            @Override
                                            public void onError(@NonNull FirebaseRemoteConfigException error) {
                                                // A real-time error turns database use off until a
                                                // later update sets it again.
                                                activeDbData = DEFAULT_ACTIVE_DB_DATA_VALUE;
                                            }
                                        });

                                    } else {
                                        activeDbData = DEFAULT_ACTIVE_DB_DATA_VALUE;
                                    }
                                }
                            })
                .addOnFailureListener(e -> {
                    // Covers failures alongside the else branch above; both paths set false.
                    activeDbData = DEFAULT_ACTIVE_DB_DATA_VALUE;
                });

    }

    public boolean isActiveDbData() {
        return activeDbData;
    }
}
