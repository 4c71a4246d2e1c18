/*
 * Loads English, Russian and Ukrainian message bundles from the plugin's data folder and turns
 * message keys into MiniMessage components for chat. load must run before any lookup, because
 * resolve reads the bundles that load fills. Every get, component and send overload ends in
 * resolve, which picks a bundle, falls back to English and then to the key itself, and fills
 * {name} placeholders. component then adds the configured prefix and parses the text.
 */
package com.aldanex.lang;

import java.io.File;
import java.util.Collections;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.minimessage.MiniMessage;

import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

public final class LocalizationService {
    private static final String DEFAULT_LOCALE = "en";
    private static final String PREFIX_KEY = "general.prefix";

    private final JavaPlugin plugin;
    private final LocalizationSettings settings;
    /**
     * Keyed by locale code; only load fills it, clearing it first and then refilling it.
     */
    private final Map<String, YamlConfiguration> bundles;
    private final MiniMessage miniMessage;

    public LocalizationService(JavaPlugin plugin, LocalizationSettings settings) {
        this.plugin = Objects.requireNonNull(plugin, "plugin");
        this.settings = Objects.requireNonNull(settings, "settings");
        this.bundles = new ConcurrentHashMap<>();
        this.miniMessage = MiniMessage.miniMessage();
    }

    public void load() {
        // Copies the packaged bundles out first so each loadBundle call finds a file on disk.
        saveDefaultLanguageResources();
        bundles.clear();
        bundles.put("en", loadBundle("en"));
        bundles.put("ru", loadBundle("ru"));
        bundles.put("ua", loadBundle("ua"));
    }

    public String get(Player player, String key) {
        return get(player, key, Collections.emptyMap());
    }

    public String get(String key) {
        return get(settings.localeCode(), key, Collections.emptyMap());
    }

    public String get(String key, Map<String, String> placeholders) {
        return get(settings.localeCode(), key, placeholders);
    }

    public String get(Player player, String key, Map<String, String> placeholders) {
        // The locale comes from the settings; the player argument does not change which bundle is
        // used.
        return get(settings.localeCode(), key, placeholders);
    }

    public String get(String localeCode, String key, Map<String, String> placeholders) {
        return resolve(localeCode, key, placeholders);
    }

    public Component component(Player player, String key) {
        return component(player, key, Collections.emptyMap(), true);
    }

    public Component component(Player player, String key, Map<String, String> placeholders) {
        return component(player, key, placeholders, true);
    }

    public Component component(
            Player player,
            String key,
            Map<String, String> placeholders,
            boolean includePrefix
    ) {
        return component(settings.localeCode(), key, placeholders, includePrefix);
    }

    public Component component(String key, Map<String, String> placeholders) {
        return component(settings.localeCode(), key, placeholders, true);
    }

    public Component component(
            String localeCode,
            String key,
            Map<String, String> placeholders,
            boolean includePrefix
    ) {
        String resolved = resolve(localeCode, key, placeholders);

        // The prefix goes through the same fallback chain, and a blank prefix is skipped so no
        // empty text is prepended. Prefix and message are joined before parsing, so a prefix
        // "<gray>[LM]</gray> " and a message "Done" are parsed together in one pass.
        if (includePrefix && settings.chatPrefixEnabled()) {
            final String prefix = resolve(localeCode, PREFIX_KEY, Collections.emptyMap());
            if (!prefix.isBlank()) {
                resolved = prefix + resolved;
            }
        }

        return miniMessage.deserialize(resolved);
    }

    public void send(CommandSender sender, String key) {
        sender.sendMessage(component(settings.localeCode(), key, Collections.emptyMap(), true));
    }

    public void send(CommandSender sender, String key, Map<String, String> placeholders) {
        sender.sendMessage(component(settings.localeCode(), key, placeholders, true));
    }

    public void send(Player player, String key) {
        player.sendMessage(component(player, key, Collections.emptyMap(), true));
    }

    public void send(Player player, String key, Map<String, String> placeholders) {
        player.sendMessage(component(player, key, placeholders, true));
    }

    private String resolve(String localeCode, String key, Map<String, String> placeholders) {
        // An unknown locale code uses the English bundle as preferred. A key missing from the
        // preferred bundle is looked up in English, and if it is still missing the key itself is
        // returned, so "x.y" absent everywhere yields the text "x.y".
        final YamlConfiguration preferred = bundles.getOrDefault(localeCode, bundles.get(DEFAULT_LOCALE));
        final YamlConfiguration fallback = bundles.get(DEFAULT_LOCALE);

        String value = preferred.getString(key);
        if (value == null) {
            value = fallback.getString(key, key);
        }

        String resolved = value;
        for (var entry : placeholders.entrySet()) {
            // Values are tag-escaped so placeholder text shows literally instead of being parsed
            // as MiniMessage formatting, and a null value becomes an empty string. For the key
            // "name", every "{name}" occurrence is replaced.
            final String safeValue = miniMessage.escapeTags(Objects.requireNonNullElse(entry.getValue(), ""));
            resolved = resolved.replace("{" + entry.getKey() + "}", safeValue);
        }

        return resolved;
    }

    private YamlConfiguration loadBundle(String code) {
        final File file = new File(plugin.getDataFolder(), "lang/" + code + ".yml");
        return YamlConfiguration.loadConfiguration(file);
    }

    private void saveDefaultLanguageResources() {
        saveResourceIfAbsent("lang/en.yml");
        saveResourceIfAbsent("lang/ru.yml");
        saveResourceIfAbsent("lang/ua.yml");
    }

    /**
     * Copies only when the file is missing, so bundles edited on disk are kept across loads.
     */
    private void saveResourceIfAbsent(String path) {
        final File file = new File(plugin.getDataFolder(), path);
        if (!file.exists()) {
            plugin.saveResource(path, false);
        }
    }
}
