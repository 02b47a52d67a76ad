// Stand-in for Firebase Realtime Database: an immutable copy of one node of the in-memory tree.
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class DataSnapshot {

    private final String path;
    private final Object value;

    DataSnapshot(String path, Object value) {
        this.path = path;
        this.value = value;
    }

    public String getKey() {
        return path.isEmpty() ? null : path.substring(path.lastIndexOf('/') + 1);
    }

    /** The child nodes in key order; none for a leaf or a missing node. */
    @SuppressWarnings("unchecked")
    public Iterable<DataSnapshot> getChildren() {
        List<DataSnapshot> children = new ArrayList<>();
        if (value instanceof TreeMap) {
            for (Map.Entry<String, Object> entry : ((TreeMap<String, Object>) value).entrySet()) {
                children.add(new DataSnapshot(path.isEmpty() ? entry.getKey() : path + "/" + entry.getKey(), entry.getValue()));
            }
        }
        return children;
    }

    /** The object stored here, or null when the node holds none of that class. */
    public <T> T getValue(Class<T> valueType) {
        return valueType.isInstance(value) ? valueType.cast(value) : null;
    }
}
