// Stand-in for the Paper API's ConfigurationSection: dotted paths over the maps that SnakeYAML reads and writes.
package org.bukkit.configuration;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ConfigurationSection {

    protected Map<String, Object> map;

    public ConfigurationSection(Map<String, Object> map) {
        this.map = map;
    }

    /**
     * No defaults are consulted, so an absent path gives null here, where Bukkit falls back to the
     * root's default values.
     */
    public Object get(String path) {
        Object value = map;
        for (String key : path.split("\\.")) {
            if (!(value instanceof Map)) return null;
            value = ((Map<?, ?>) value).get(key);
        }
        return value;
    }

    /** A null value removes the path. */
    @SuppressWarnings("unchecked")
    public void set(String path, Object value) {
        String[] keys = path.split("\\.");
        Map<String, Object> node = map;
        for (int i = 0; i < keys.length - 1; i++) {
            node = (Map<String, Object>) node.compute(keys[i], (k, old) -> old instanceof Map ? old : new LinkedHashMap<>());
        }
        if (value == null) node.remove(keys[keys.length - 1]);
        else node.put(keys[keys.length - 1], value);
    }

    public boolean contains(String path) {
        return get(path) != null;
    }

    @SuppressWarnings("unchecked")
    public ConfigurationSection getConfigurationSection(String path) {
        Object value = get(path);
        return value instanceof Map ? new ConfigurationSection((Map<String, Object>) value) : null;
    }

    /** The keys of this section; deep keys are not listed. */
    public Set<String> getKeys(boolean deep) {
        Set<String> keys = new LinkedHashSet<>();
        map.keySet().forEach(key -> keys.add(String.valueOf(key)));
        return keys;
    }

    public int getInt(String path) {
        return getInt(path, 0);
    }

    public int getInt(String path, int def) {
        return get(path) instanceof Number number ? number.intValue() : def;
    }

    public double getDouble(String path, double def) {
        return get(path) instanceof Number number ? number.doubleValue() : def;
    }

    public boolean getBoolean(String path, boolean def) {
        return get(path) instanceof Boolean value ? value : def;
    }

    public String getString(String path, String def) {
        Object value = get(path);
        return value != null ? String.valueOf(value) : def;
    }

    public List<String> getStringList(String path) {
        List<String> list = new ArrayList<>();
        if (get(path) instanceof List<?> items) items.forEach(item -> list.add(String.valueOf(item)));
        return list;
    }
}
