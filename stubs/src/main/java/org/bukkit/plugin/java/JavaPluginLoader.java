// Stand-in for Paper's org.bukkit.plugin.java.JavaPluginLoader: creates a plugin from its plugin.yml
// and class loader, gives it its data folder and logger, and enables or disables it.
package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.function.Consumer;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;

import org.bukkit.Server;
import org.bukkit.plugin.PluginDescriptionFile;

public final class JavaPluginLoader {
    private final Server server;
    private final Consumer<String> out;

    public JavaPluginLoader(Server server, Consumer<String> out) {
        this.server = server;
        this.out = out;
    }

    /** Reads plugin.yml through the class loader and creates its main class; the data folder is pluginsFolder/name. */
    public JavaPlugin loadPlugin(ClassLoader classLoader, File pluginsFolder) throws IOException, ReflectiveOperationException {
        PluginDescriptionFile description;
        try (InputStream in = classLoader.getResourceAsStream("plugin.yml")) {
            if (in == null) {
                throw new IOException("No plugin.yml on that class path");
            }
            description = new PluginDescriptionFile(in);
        }
        // A main class that is not a JavaPlugin fails here with ClassCastException, where Bukkit
        // reports InvalidPluginException.
        JavaPlugin plugin = (JavaPlugin) Class.forName(description.getMain(), true, classLoader)
                .getDeclaredConstructor().newInstance();
        plugin.init(server, description, new File(pluginsFolder, description.getName()), classLoader,
                createLogger(description.getName()));
        return plugin;
    }

    /** Enables the plugin; one whose onEnable throws is logged and left disabled, as Paper does. */
    public void enablePlugin(JavaPlugin plugin) {
        try {
            plugin.setEnabled(true);
        } catch (RuntimeException exception) {
            plugin.getLogger().log(Level.SEVERE, "Error occurred while enabling " + plugin.getName(), exception);
            disablePlugin(plugin);
        }
    }

    public void disablePlugin(JavaPlugin plugin) {
        try {
            plugin.setEnabled(false);
        } catch (RuntimeException exception) {
            plugin.getLogger().log(Level.SEVERE, "Error occurred while disabling " + plugin.getName(), exception);
        }
    }

    /**
     * Unlike Paper's plugin logger, records skip the server log: each goes to out as "[name]
     * message", with no time or level.
     */
    private Logger createLogger(String name) {
        Logger logger = Logger.getAnonymousLogger();
        logger.setUseParentHandlers(false);
        logger.addHandler(new Handler() {
            private final SimpleFormatter formatter = new SimpleFormatter();

            @Override
            public void publish(LogRecord record) {
                String thrown = record.getThrown() == null ? "" : ": " + record.getThrown();
                out.accept("[" + name + "] " + formatter.formatMessage(record) + thrown);
                if (record.getThrown() != null) {
                    record.getThrown().printStackTrace();
                }
            }

            @Override
            public void flush() {
            }

            @Override
            public void close() {
            }
        });
        return logger;
    }
}
