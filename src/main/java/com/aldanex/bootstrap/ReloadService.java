/*
 * Runs a plugin reload and turns its boolean outcome into a localized chat component for the
 * caller.
 */
package com.aldanex.bootstrap;

import com.aldanex.lang.LocalizationService;
import com.aldanex.lang.LocalizationSettings;

import java.util.Map;
import java.util.Objects;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.NamedTextColor;

public final class ReloadService {

    private final AldaNexPlugin plugin;

    public ReloadService(AldaNexPlugin plugin) {
        this.plugin = Objects.requireNonNull(plugin, "plugin");
    }

    public Component reload() {
        boolean reloaded = plugin.reloadApplication();
        // Built after the reload, so messages come from the config as reloadConfig left it, even
        // when the reload failed.
        LocalizationService localizationService = new LocalizationService(plugin, LocalizationSettings.from(plugin.getConfig()));
        try {
            localizationService.load();
            String key = reloaded ? "command.pathadmin.reload-success" : "command.pathadmin.reload-failure";
            return localizationService.component(key, Map.of());
        } catch (RuntimeException localizationLoadFailure) {
            return reloaded
                    ? Component.text("AldaNex configuration reloaded.", NamedTextColor.GREEN)
                    : Component.text("AldaNex reload was not completed. Check console logs.", NamedTextColor.RED);
        }
    }
}
