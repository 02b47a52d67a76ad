// Stand-in for Firebase Remote Config. The server's values start empty; setServerValue sets one,
// and fetchAndActivate or an update followed by activate makes the server's values active.
package com.google.firebase.remoteconfig;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FirebaseRemoteConfig {

    private static FirebaseRemoteConfig instance;
    private static final Map<String, String> serverValues = new HashMap<>();
    private final Map<String, String> activeValues = new HashMap<>();
    private final List<ConfigUpdateListener> updateListeners = new ArrayList<>();

    public static synchronized FirebaseRemoteConfig getInstance() {
        if (instance == null) {
            instance = new FirebaseRemoteConfig();
        }
        return instance;
    }

    /** Sets a value on the server; registered update listeners are told of it. */
    public static void setServerValue(String key, String value) {
        FirebaseRemoteConfig config = getInstance();
        List<ConfigUpdateListener> listeners;
        synchronized (config) {
            serverValues.put(key, value);
            listeners = new ArrayList<>(config.updateListeners);
        }
        for (ConfigUpdateListener listener : listeners) {
            listener.onUpdate(new ConfigUpdate());
        }
    }

    public Task<Void> setConfigSettingsAsync(FirebaseRemoteConfigSettings settings) {
        return Tasks.forResult(null);
    }

    public Task<Boolean> fetchAndActivate() {
        return activate();
    }

    public synchronized Task<Boolean> activate() {
        boolean changed = !activeValues.equals(serverValues);
        activeValues.clear();
        activeValues.putAll(serverValues);
        return Tasks.forResult(changed);
    }

    public synchronized boolean getBoolean(String key) {
        return Boolean.parseBoolean(activeValues.get(key));
    }

    public synchronized void addOnConfigUpdateListener(ConfigUpdateListener listener) {
        updateListeners.add(listener);
    }
}
