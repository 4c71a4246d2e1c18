// Stand-in for Paper's org.bukkit.configuration.file.YamlConfigurationOptions: the header and copyDefaults of a save.
package org.bukkit.configuration.file;

/**
 * Unlike Bukkit's, these options hold no configuration() link back to their configuration.
 */
public class YamlConfigurationOptions {
    private String header;
    private boolean copyDefaults;

    public String header() {
        return header;
    }

    public YamlConfigurationOptions header(String header) {
        this.header = header;
        return this;
    }

    public boolean copyDefaults() {
        return copyDefaults;
    }

    public YamlConfigurationOptions copyDefaults(boolean copyDefaults) {
        this.copyDefaults = copyDefaults;
        return this;
    }
}
