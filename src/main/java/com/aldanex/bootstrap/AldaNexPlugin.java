/*
 * Plugin entry point that builds an application object on enable, closes it on disable, and can
 * replace it with a freshly built one on reload. Reload builds and binds the new instance first,
 * swaps listeners, then closes the old one; on any exception it closes the new instance and
 * rebinds the old one so the previous setup keeps running.
 */
package com.aldanex.bootstrap;

import org.bukkit.plugin.java.JavaPlugin;

public final class AldaNexPlugin extends JavaPlugin {

    private AldaNexApplication application;

    @Override
    public void onEnable() {
        AldaNexApplication bootstrapped = AldaNexApplication.bootstrap(this);
        bootstrapped.bindCommands(this);
        bootstrapped.registerListeners(this);

        // Assigned only after binding succeeds, so a failed bootstrap leaves the field null and
        // onDisable skips close.
        this.application = bootstrapped;
    }

    @Override
    public void onDisable() {
        if (application != null) {
            application.close();
            application = null;
        }
    }

    public boolean reloadApplication() {
        reloadConfig();
        AldaNexApplication oldApp = this.application;
        AldaNexApplication newApp = null;

        try {
            newApp = AldaNexApplication.bootstrap(this);
            newApp.bindCommands(this);
            if (oldApp != null) {
                // Old listeners go before new ones register, so both sets are never active at
                // once.
                oldApp.unregisterListeners();
            }
            newApp.registerListeners(this);

            this.application = newApp;

            if (oldApp != null) {
                oldApp.close();
            }

            return true;
        } catch (Exception e) {
            if (newApp != null) {
                try {
                    newApp.close();
                } catch (Exception closeException) {
                    // Ignore close failures during reload rollback.
                }
            }

            if (oldApp != null) {
                try {
                    // Rebinding is needed because the new bind or the unregister above may already
                    // have run before the failure.
                    oldApp.bindCommands(this);
                    oldApp.registerListeners(this);
                } catch (Exception restoreException) {
                    getLogger().severe("Failed to restore previous command/listener bindings after reload error.");
                    getLogger().severe(restoreException.getMessage());
                }
            }

            getLogger().severe("Reload failed: " + e.getMessage());
            getLogger().severe("Plugin continues running with previous configuration.");
            return false;
        }
    }
}
