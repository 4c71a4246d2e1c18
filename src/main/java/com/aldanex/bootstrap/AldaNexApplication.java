/*
 * Builds the plugin's runtime object graph from the loaded configuration and owns its lifecycle.
 * bootstrap reads settings and opens the database. It then wires the repository, localization,
 * validation, navigation, update and metrics services into event listeners and the two command
 * handlers. If any step throws, the coordinator, update service and database already created are
 * closed and the exception is rethrown. Callers then bind commands and register listeners, and
 * both of these refuse to run once close has been called.
 */
package com.aldanex.bootstrap;

import com.aldanex.command.PathAdminCommand;
import com.aldanex.command.PathCommand;
import com.aldanex.config.StorageConfig;
import com.aldanex.data.database.DatabaseType;
import com.aldanex.data.database.AldaNexDatabaseManager;
import com.aldanex.data.repository.DatabaseLandmarkRepository;
import com.aldanex.data.repository.sql.SqliteLandmarkRepository;
import com.aldanex.landmark.config.LandmarkFeatures;
import com.aldanex.landmark.config.LandmarkListDisplaySettings;
import com.aldanex.landmark.name.LandmarkNameNormalizer;
import com.aldanex.landmark.service.LandmarkRules;
import com.aldanex.landmark.service.LandmarkService;
import com.aldanex.landmark.service.LandmarkValidationService;
import com.aldanex.landmark.service.WordFilterService;
import com.aldanex.landmark.service.WordFilterSettings;
import com.aldanex.lang.LocalizationService;
import com.aldanex.lang.LocalizationSettings;
import com.aldanex.listener.AdminUpdateNotificationListener;
import com.aldanex.listener.DeathLocationListener;
import com.aldanex.listener.LandmarkSignListener;
import com.aldanex.listener.NavigationPlayerListener;
import com.aldanex.metrics.MetricsService;
import com.aldanex.metrics.MetricsSettings;
import com.aldanex.navigation.config.NavigationConfig;
import com.aldanex.navigation.format.DirectionFormatter;
import com.aldanex.navigation.format.DistanceFormatter;
import com.aldanex.navigation.service.ActionBarService;
import com.aldanex.navigation.service.DeathLocationService;
import com.aldanex.navigation.service.LandmarkLookupService;
import com.aldanex.navigation.service.NavigationCoordinator;
import com.aldanex.navigation.service.NavigationService;
import com.aldanex.navigation.session.NavigationSessionManager;
import com.aldanex.scheduler.FoliaAwareTaskScheduler;
import com.aldanex.scheduler.TaskScheduler;
import com.aldanex.update.CachedUpdateService;
import com.aldanex.update.GitHubReleasesUpdateChecker;
import com.aldanex.update.UpdateService;
import com.aldanex.update.UpdateSettings;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.function.Consumer;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.bukkit.command.CommandExecutor;
import org.bukkit.command.PluginCommand;
import org.bukkit.command.TabCompleter;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.event.HandlerList;
import org.bukkit.event.Listener;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Holds the long-lived services built by bootstrap so they can be attached to the server and later
 * shut down together; the constructor is private, so instances come only from bootstrap.
 */
public final class AldaNexApplication implements AutoCloseable {

    private final AldaNexDatabaseManager databaseManager;
    private final NavigationCoordinator navigationCoordinator;
    private final UpdateService updateService;
    private final List<Listener> listeners;
    private final DeathLocationService deathLocationService;
    private final PathCommand pathCommand;
    private final PathAdminCommand pathAdminCommand;

    /**
     * Both flags are read and written only inside synchronized methods, so they are guarded by
     * this instance's monitor.
     */
    private boolean listenersRegistered;
    private boolean closed;

    private AldaNexApplication(
            AldaNexDatabaseManager databaseManager,
            NavigationCoordinator navigationCoordinator,
            UpdateService updateService,
            List<Listener> listeners,
            DeathLocationService deathLocationService,
            PathCommand pathCommand,
            PathAdminCommand pathAdminCommand) {
        this.databaseManager = databaseManager;
        this.navigationCoordinator = navigationCoordinator;
        this.updateService = updateService;
        this.listeners = listeners;
        this.deathLocationService = deathLocationService;
        this.pathCommand = pathCommand;
        this.pathAdminCommand = pathAdminCommand;
    }

    public static AldaNexApplication bootstrap(AldaNexPlugin plugin) {
        Objects.requireNonNull(plugin, "plugin");
        Logger logger = plugin.getLogger();

        // Declared outside the try and left null until created, so the catch block can close
        // exactly the parts that were built before a failure.
        AldaNexDatabaseManager databaseManager = null;
        NavigationCoordinator navigationCoordinator = null;
        UpdateService updateService = null;
        DeathLocationService deathLocationService = null;

        try {
            PluginConfigurationLoader configurationLoader = new PluginConfigurationLoader(plugin);
            FileConfiguration configuration = configurationLoader.loadConfiguration();

            // Update and metrics settings come from built-in defaults rather than the
            // configuration file.
            UpdateSettings updateSettings = UpdateSettings.defaults();
            // Any MYSQL setting is rewritten to SQLite here, before the database manager sees it.
            StorageConfig storageConfig = resolveStorageConfig(configuration, plugin.getLogger()::warning);
            NavigationConfig navigationConfig = NavigationConfig.from(configuration);
            LocalizationSettings localizationSettings = LocalizationSettings.from(configuration);
            MetricsSettings metricsSettings = MetricsSettings.defaults();
            LandmarkRules landmarkRules = LandmarkRules.from(configuration);
            LandmarkFeatures landmarkFeatures = LandmarkFeatures.from(configuration);
            LandmarkListDisplaySettings listDisplaySettings = LandmarkListDisplaySettings.from(configuration);
            // When the key is absent, the update settings' notify-on-join default decides whether
            // admins get update notices.
            boolean updateNotificationsEnabled = configuration.getBoolean(
                    "general.update-notifications-enabled",
                    updateSettings.notifyOnJoin()
            );

            LandmarkNameNormalizer nameNormalizer = new LandmarkNameNormalizer();

            // The database settings are resolved against the plugin's data folder. initialize must
            // run before the repository is created on top of this manager.
            databaseManager = new AldaNexDatabaseManager(
                    storageConfig.toDatabaseSettings(plugin.getDataFolder().toPath())
            );
            databaseManager.initialize();

            // Only SQLite has a repository implementation here. Any other type aborts bootstrap,
            // and the catch block then closes the database manager that was just initialized.
            if (databaseManager.settings().type() != DatabaseType.SQLITE) {
                throw new UnsupportedOperationException("MySQL repository implementation is not available yet.");
            }

            DatabaseLandmarkRepository landmarkRepository = new SqliteLandmarkRepository(databaseManager);

            LocalizationService localizationService = new LocalizationService(plugin, localizationSettings);
            // Messages are loaded before any service or listener that formats text receives this
            // instance.
            localizationService.load();

            // The blocked-word list is read from blocked-words.yml in the plugin data folder.
            WordFilterService wordFilterService = new WordFilterService(
                    WordFilterSettings.from(new File(plugin.getDataFolder(), "blocked-words.yml"))
            );

            LandmarkValidationService validationService = new LandmarkValidationService(
                    nameNormalizer,
                    wordFilterService,
                    landmarkRepository,
                    landmarkRules
            );
            LandmarkService landmarkService = new LandmarkService(landmarkRepository, validationService);
            deathLocationService = new DeathLocationService();

            NavigationService navigationService = new NavigationService(
                    landmarkRepository,
                    new LandmarkLookupService(landmarkRepository),
                    nameNormalizer,
                    localizationService,
                    new NavigationSessionManager(),
                    navigationConfig,
                    new DirectionFormatter(),
                    new DistanceFormatter(),
                    new ActionBarService(),
                    deathLocationService
            );

            // Started immediately, so the update check runs independently of command and listener
            // binding; the catch block closes it if a later step fails.
            updateService = new CachedUpdateService(
                    updateSettings,
                    new GitHubReleasesUpdateChecker(updateSettings),
                    plugin.getPluginMeta().getVersion()
            );
            updateService.start();
            new MetricsService(
                    plugin,
                    metricsSettings,
                    localizationSettings,
                    storageConfig,
                    updateSettings,
                    landmarkFeatures
            );

            // The listener set is fixed here. The sign listener is added only when sign
            // registration is enabled, so toggling that feature takes a new bootstrap.
            List<Listener> listeners = new ArrayList<>();
            listeners.add(new NavigationPlayerListener(navigationService));
            listeners.add(new DeathLocationListener(deathLocationService));
            listeners.add(new AdminUpdateNotificationListener(updateNotificationsEnabled, updateService, localizationService));
            if (landmarkFeatures.signRegistrationEnabled()) {
                listeners.add(new LandmarkSignListener(landmarkService, localizationService, landmarkRules, landmarkFeatures));
            }

            // Navigation ticks run through a scheduler built from the plugin, at the interval in
            // ticks taken from the navigation config.
            TaskScheduler taskScheduler = new FoliaAwareTaskScheduler(plugin);
            navigationCoordinator = new NavigationCoordinator(
                    navigationService,
                    taskScheduler,
                    navigationConfig.updateIntervalTicks()
            );
            // From this point on, navigation updates are scheduled and the coordinator must be
            // closed on failure or shutdown.
            navigationCoordinator.start();

            PathCommand pathCommand = new PathCommand(
                    landmarkService,
                    navigationService,
                    localizationService,
                    nameNormalizer,
                    deathLocationService,
                    landmarkRules,
                    landmarkFeatures,
                    listDisplaySettings
            );
            PathAdminCommand pathAdminCommand = new PathAdminCommand(
                    new ReloadService(plugin),
                    updateService,
                    landmarkService,
                    localizationService,
                    nameNormalizer
            );

            return new AldaNexApplication(
                    databaseManager,
                    navigationCoordinator,
                    updateService,
                    listeners,
                    deathLocationService,
                    pathCommand,
                    pathAdminCommand
            );
        } catch (Exception ex) {
            // Cleanup runs in reverse order of creation, coordinator first and database last. Each
            // close is isolated, so one failing close does not skip the rest.
            closeQuietly(navigationCoordinator, "Failed to close navigation coordinator after bootstrap failure", logger);
            closeQuietly(updateService, "Failed to close update service after bootstrap failure", logger);
            closeQuietly(databaseManager, "Failed to close database manager after bootstrap failure", logger);
            // The original bootstrap exception, not a cleanup error, reaches the caller.
            throw ex;
        }
    }

    /**
     * Each call sets the executors again for both commands and replaces any earlier ones. It fails
     * if either command is missing from plugin.yml.
     */
    public synchronized void bindCommands(JavaPlugin plugin) {
        if (closed) {
            throw new IllegalStateException("Cannot bind commands for a closed application.");
        }
        registerCommand(plugin, "path", pathCommand);
        registerCommand(plugin, "pathadmin", pathAdminCommand);
    }

    public synchronized void registerListeners(JavaPlugin plugin) {
        if (closed) {
            throw new IllegalStateException("Cannot register listeners for a closed application.");
        }
        // The flag prevents a second registration, which would make the plugin manager deliver
        // each event to the same listener twice.
        if (listenersRegistered) {
            return;
        }

        for (Listener listener : listeners) {
            plugin.getServer().getPluginManager().registerEvents(listener, plugin);
        }
        listenersRegistered = true;
    }

    /**
     * This does not check closed, because close itself calls it. When nothing is registered it is
     * a no-op, so it is safe to call in any order with registerListeners.
     */
    public synchronized void unregisterListeners() {
        if (!listenersRegistered) {
            return;
        }
        // HandlerList.unregisterAll with a listener removes that listener from every event it was
        // registered for.
        listeners.forEach(HandlerList::unregisterAll);
        listenersRegistered = false;
    }

    /**
     * Takes the warning sink as a Consumer, so resolving needs only the configuration and a
     * message target, not a plugin. For example, a type of MYSQL logs one warning and returns a
     * copy with type SQLITE and the same file name, host, port, database and credentials. A type
     * of SQLITE returns the parsed config unchanged and logs nothing.
     */
    static StorageConfig resolveStorageConfig(
            FileConfiguration configuration,
            Consumer<String> warningLogger
    ) {
        StorageConfig storageConfig = StorageConfig.from(configuration);

        if (storageConfig.type() != DatabaseType.MYSQL) {
            return storageConfig;
        }

        warningLogger.accept("MySQL storage is not yet implemented. Falling back to SQLite.");
        return new StorageConfig(
                DatabaseType.SQLITE,
                storageConfig.sqliteFileName(),
                storageConfig.host(),
                storageConfig.port(),
                storageConfig.database(),
                storageConfig.username(),
                storageConfig.password()
        );
    }

    @Override
    public synchronized void close() {
        if (closed) {
            return;
        }
        // Set before any step runs, so a close that throws partway is not retried by a second
        // call.
        closed = true;
        // The periodic navigation task is stopped first and event delivery next. The database
        // closes last, after the services reading landmarks through the repository are no longer
        // driven by the scheduler or by events.
        navigationCoordinator.close();
        unregisterListeners();
        // Death locations are held by this service and are discarded on shutdown rather than
        // persisted.
        deathLocationService.clearAll();
        updateService.close();
        databaseManager.close();
    }

    /**
     * Accepts null for parts that were never created. Failures are logged at SEVERE and swallowed,
     * so the caller can keep closing the remaining parts.
     */
    private static void closeQuietly(AutoCloseable closeable, String message, Logger logger) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (Exception closeException) {
            logger.log(Level.SEVERE, message, closeException);
        }
    }

    /**
     * getCommand returns null for a name that plugin.yml does not declare, and that case is turned
     * into an explicit error.
     */
    private static void registerCommand(JavaPlugin plugin, String name, CommandExecutor commandHandler) {
        PluginCommand command = plugin.getCommand(name);
        if (command == null) {
            throw new IllegalStateException("Command '" + name + "' is not defined in plugin.yml.");
        }
        command.setExecutor(commandHandler);
        // A handler that also implements TabCompleter supplies completions too. Otherwise the
        // command keeps its existing tab completer.
        if (commandHandler instanceof TabCompleter tabCompleter) {
            command.setTabCompleter(tabCompleter);
        }
    }
}
