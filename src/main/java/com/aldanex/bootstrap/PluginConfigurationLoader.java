/*
 * Sets up the plugin's files at startup: copies the bundled config.yml and blocked-words.yml into
 * the data folder where they are absent, then returns the loaded config.yml.
 */
package com.aldanex.bootstrap;

import java.io.File;
import java.util.Objects;

import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.plugin.java.JavaPlugin;

public final class PluginConfigurationLoader {

    private static final String BLOCKED_WORDS_FILE = "blocked-words.yml";

    private final JavaPlugin plugin;

    public PluginConfigurationLoader(JavaPlugin plugin) {
        this.plugin = Objects.requireNonNull(plugin, "plugin");
    }

    /** Saves the default config.yml and blocked-words.yml when absent and returns the plugin configuration. */
    public FileConfiguration loadConfiguration() {
        plugin.saveDefaultConfig();
        if (!new File(plugin.getDataFolder(), BLOCKED_WORDS_FILE).exists()) {
            // Checking first avoids the warning saveResource logs for an existing file, and false
            // never overwrites an edited copy.
            plugin.saveResource(BLOCKED_WORDS_FILE, false);
        }
        return plugin.getConfig();
    }
}
