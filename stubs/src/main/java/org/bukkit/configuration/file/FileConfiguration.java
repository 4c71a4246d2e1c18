// Stand-in for Paper's org.bukkit.configuration.file.FileConfiguration: values under dotted paths of
// nested maps, read as Bukkit reads them (the default when absent or of another type).
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public abstract class FileConfiguration {
    protected Map<String, Object> values = new LinkedHashMap<>();
    protected final Map<String, Object> defaults = new LinkedHashMap<>();

    /** The value at the path, else its default, else null. */
    private Object get(String path) {
        Object value = find(values, path);
        return value != null ? value : find(defaults, path);
    }

    public boolean isSet(String path) {
        return find(values, path) != null;
    }

    public void addDefault(String path, Object value) {
        put(defaults, path, value);
    }

    public String getString(String path) {
        return getString(path, null);
    }

    public String getString(String path, String def) {
        Object value = get(path);
        return value == null || value instanceof Map<?, ?> ? def : value.toString();
    }

    public boolean getBoolean(String path, boolean def) {
        return get(path) instanceof Boolean value ? value : def;
    }

    public int getInt(String path, int def) {
        return get(path) instanceof Number value ? value.intValue() : def;
    }

    public long getLong(String path, long def) {
        return get(path) instanceof Number value ? value.longValue() : def;
    }

    public double getDouble(String path, double def) {
        return get(path) instanceof Number value ? value.doubleValue() : def;
    }

    /** The list at the path with its scalar items as strings; anything else is an empty list. */
    public List<String> getStringList(String path) {
        List<String> result = new ArrayList<>();
        if (get(path) instanceof List<?> list) {
            for (Object item : list) {
                // Items of any other non-collection type become strings here; Bukkit keeps only
                // strings and primitive wrappers.
                if (item != null && !(item instanceof Map<?, ?>) && !(item instanceof List<?>)) {
                    result.add(String.valueOf(item));
                }
            }
        }
        return result;
    }

    public void save(File file) throws IOException {
        if (file.getParentFile() != null) {
            Files.createDirectories(file.getParentFile().toPath());
        }
        Files.writeString(file.toPath(), saveToString(), StandardCharsets.UTF_8);
    }

    public abstract String saveToString();

    private static Object find(Map<String, Object> root, String path) {
        Object current = root;
        for (String key : path.split("\\.")) {
            if (!(current instanceof Map<?, ?> map)) {
                return null;
            }
            current = map.get(key);
        }
        return current;
    }

    @SuppressWarnings("unchecked")
    private static void put(Map<String, Object> root, String path, Object value) {
        String[] keys = path.split("\\.");
        Map<String, Object> current = root;
        for (int index = 0; index < keys.length - 1; index++) {
            if (!(current.get(keys[index]) instanceof Map<?, ?>)) {
                current.put(keys[index], new LinkedHashMap<String, Object>());
            }
            current = (Map<String, Object>) current.get(keys[index]);
        }
        current.put(keys[keys.length - 1], value);
    }
}
