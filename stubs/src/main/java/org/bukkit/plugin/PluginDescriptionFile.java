// Stand-in for Paper's org.bukkit.plugin.PluginDescriptionFile: what a plugin's plugin.yml declares.
package org.bukkit.plugin;

import io.papermc.paper.plugin.configuration.PluginMeta;

import java.io.InputStream;
import java.util.LinkedHashMap;
import java.util.Map;

import org.yaml.snakeyaml.Yaml;

/**
 * Reads plugin.yml through SnakeYAML into the name, version, main class, commands and permission
 * defaults.
 */
public final class PluginDescriptionFile implements PluginMeta {
    private final String name;
    private final String version;
    private final String main;
    private final Map<String, Map<String, Object>> commands = new LinkedHashMap<>();
    private final Map<String, String> permissionDefaults = new LinkedHashMap<>();

    @SuppressWarnings("unchecked")
    public PluginDescriptionFile(InputStream stream) {
        Map<String, Object> yaml = new Yaml().load(stream);
        // A missing name, version or main gives the string "null" here, unlike Bukkit, which
        // throws.
        this.name = String.valueOf(yaml.get("name"));
        this.version = String.valueOf(yaml.get("version"));
        this.main = String.valueOf(yaml.get("main"));
        Map<String, Object> declaredCommands = (Map<String, Object>) yaml.getOrDefault("commands", Map.of());
        declaredCommands.forEach((command, details) -> commands.put(command,
                details instanceof Map<?, ?> map ? (Map<String, Object>) map : Map.of()));
        Map<String, Object> permissions = (Map<String, Object>) yaml.getOrDefault("permissions", Map.of());
        permissions.forEach((node, details) -> permissionDefaults.put(node,
                String.valueOf(details instanceof Map<?, ?> map && map.get("default") != null ? map.get("default") : "op")));
    }

    public String getName() {
        return name;
    }

    @Override
    public String getVersion() {
        return version;
    }

    public String getMain() {
        return main;
    }

    public Map<String, Map<String, Object>> getCommands() {
        return commands;
    }

    /** The {@code default:} of each declared permission node (true, false, op, not op). */
    public Map<String, String> getPermissionDefaults() {
        return permissionDefaults;
    }
}
