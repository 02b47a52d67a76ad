package com.telberix.lib.Firebase;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.ConfigUpdate;
import com.google.firebase.remoteconfig.ConfigUpdateListener;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigException;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;

/**
 * Holds the remote "active_db_data" switch. It is false until the first fetch succeeds, and goes
 * back to false on any fetch or update error.
 */
public class RemoteConfigManager {

    private static final String ACTIVE_DB_DATA_KEY = "active_db_data";
    private static final boolean DEFAULT_ACTIVE_DB_DATA_VALUE = false;
    private boolean ACTIVE_DB_DATA = false;

    public RemoteConfigManager() {
        FirebaseRemoteConfig mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();

        FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
                .setMinimumFetchIntervalInSeconds(10)
                .build();
        mFirebaseRemoteConfig.setConfigSettingsAsync(configSettings);

        // One instance is created as a static field of DatabaseManager, so this fetch starts when
        // that class is first loaded.
        mFirebaseRemoteConfig.fetchAndActivate().addOnCompleteListener(new OnCompleteListener<Boolean>() {
                                @Override
                                public void onComplete(@NonNull Task<Boolean> task) {
                                    if (task.isSuccessful()) {
                                        ACTIVE_DB_DATA = mFirebaseRemoteConfig.getBoolean(ACTIVE_DB_DATA_KEY);
                                        // Real-time updates are subscribed only after a successful
                                        // first fetch. Updated values must be activated before
                                        // getBoolean returns them.
                                        mFirebaseRemoteConfig.addOnConfigUpdateListener(new ConfigUpdateListener() {
                                            @Override
                                            public void onUpdate(@NonNull ConfigUpdate configUpdate) {
                                                mFirebaseRemoteConfig.activate().addOnCompleteListener(new OnCompleteListener() {
                                                    @Override
                                                    public void onComplete(@NonNull Task task) {
                                                        // Read whether or not activation succeeded. If it
                                                        // failed, the value still active is read.
                                                        ACTIVE_DB_DATA = mFirebaseRemoteConfig.getBoolean(ACTIVE_DB_DATA_KEY);
                                                    }
                                                });
                                            }

                                            @Override
                                            public void onError(@NonNull FirebaseRemoteConfigException error) {
                                                ACTIVE_DB_DATA = DEFAULT_ACTIVE_DB_DATA_VALUE;
                                            }
                                        });

                                    } else {
                                        ACTIVE_DB_DATA = DEFAULT_ACTIVE_DB_DATA_VALUE;
                                    }
                                }
                            })
                .addOnFailureListener(e -> {
                    ACTIVE_DB_DATA = DEFAULT_ACTIVE_DB_DATA_VALUE;
                });

    }

    public boolean isActiveDbData() {
        return ACTIVE_DB_DATA;
    }
}
