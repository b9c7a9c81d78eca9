// Stand-in for the Bukkit API (Paper/Spigot): values an item keeps under plug-in keys.
package org.bukkit.persistence;

import java.util.HashMap;
import java.util.Map;

import org.bukkit.NamespacedKey;

public class PersistentDataContainer {
    private final Map<NamespacedKey, Object> values = new HashMap<>();

    public <T> void set(NamespacedKey key, PersistentDataType<T> type, T value) {
        values.put(key, value);
    }

    public <T> T get(NamespacedKey key, PersistentDataType<T> type) {
        Object value = values.get(key);
        // A value of another type gives null here, where Bukkit throws IllegalArgumentException.
        return type.getType().isInstance(value) ? type.getType().cast(value) : null;
    }

    public boolean has(NamespacedKey key, PersistentDataType<?> type) {
        return type.getType().isInstance(values.get(key));
    }

    public PersistentDataContainer copy() {
        PersistentDataContainer copy = new PersistentDataContainer();
        copy.values.putAll(values);
        return copy;
    }
}
