// Stand-in for Firebase Realtime Database: a small in-memory tree database, one per process.
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Keeps all data in one in-memory tree per process, unlike Firebase Realtime Database, whose data
 * lives on a server and is shared between clients.
 */
public class FirebaseDatabase {

    private static FirebaseDatabase instance;

    /** Inner nodes are TreeMaps of child name to node; leaves are the stored objects. */
    private final TreeMap<String, Object> root = new TreeMap<>();
    private final Map<String, List<ValueEventListener>> listeners = new HashMap<>();

    public static synchronized FirebaseDatabase getInstance() {
        if (instance == null) {
            instance = new FirebaseDatabase();
        }
        return instance;
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(this, "");
    }

    public DatabaseReference getReference(String path) {
        return getReference().child(path);
    }

    static String[] split(String path) {
        return path.isEmpty() ? new String[0] : path.split("/");
    }

    @SuppressWarnings("unchecked")
    synchronized Object read(String path) {
        Object node = root;
        for (String name : split(path)) {
            if (!(node instanceof TreeMap)) {
                return null;
            }
            node = ((TreeMap<String, Object>) node).get(name);
        }
        return copy(node);
    }

    @SuppressWarnings("unchecked")
    private static Object copy(Object node) {
        if (!(node instanceof TreeMap)) {
            return node;
        }
        TreeMap<String, Object> copy = new TreeMap<>();
        for (Map.Entry<String, Object> entry : ((TreeMap<String, Object>) node).entrySet()) {
            copy.put(entry.getKey(), copy(entry.getValue()));
        }
        return copy;
    }

    @SuppressWarnings("unchecked")
    void write(String path, Object value) {
        List<String> notified = new ArrayList<>();
        synchronized (this) {
            String[] names = split(path);
            TreeMap<String, Object> node = root;
            for (int i = 0; i < names.length - 1; i++) {
                Object child = node.get(names[i]);
                if (!(child instanceof TreeMap)) {
                    child = new TreeMap<String, Object>();
                    node.put(names[i], child);
                }
                node = (TreeMap<String, Object>) child;
            }
            if (names.length == 0) {
                root.clear();
            } else if (value == null) {
                node.remove(names[names.length - 1]);
            } else {
                node.put(names[names.length - 1], value);
            }
            // the written path and every path above it
            String current = "";
            notified.add(current);
            for (String name : names) {
                current = current.isEmpty() ? name : current + "/" + name;
                notified.add(current);
            }
        }
        // Listeners are called at once on the writing thread, unlike Firebase, which calls them
        // later on the main thread; listeners on paths below the written one are not told here,
        // though Firebase would tell them.
        for (String listened : notified) {
            for (ValueEventListener listener : listenersOf(listened)) {
                listener.onDataChange(new DataSnapshot(listened, read(listened)));
            }
        }
    }

    synchronized void addListener(String path, ValueEventListener listener) {
        listeners.computeIfAbsent(path, key -> new ArrayList<>()).add(listener);
    }

    synchronized void removeListener(String path, ValueEventListener listener) {
        List<ValueEventListener> list = listeners.get(path);
        if (list != null) {
            list.remove(listener);
        }
    }

    private synchronized List<ValueEventListener> listenersOf(String path) {
        return new ArrayList<>(listeners.getOrDefault(path, new ArrayList<>()));
    }
}
