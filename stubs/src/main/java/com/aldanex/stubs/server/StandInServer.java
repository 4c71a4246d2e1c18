// Stand-in for a Paper server (the host program AldaNex runs in): loads plugins, keeps worlds and players,
// fires the events that a player's actions cause, runs scheduled tasks tick by tick and dispatches commands.
// Usable in-process from tests; Console drives it from standard input. Nothing in it knows a particular plugin.
package com.aldanex.stubs.server;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;
import java.util.logging.Level;

import net.kyori.adventure.text.Component;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.OfflinePlayer;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.SignChangeEvent;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.player.PlayerChangedWorldEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.plugin.java.JavaPluginLoader;
import org.bukkit.scheduler.BukkitScheduler;

public final class StandInServer implements Server, PluginManager {
    private final File pluginsFolder;
    private final Consumer<String> out;
    private final JavaPluginLoader loader;
    private final StandInScheduler scheduler = new StandInScheduler();
    private final List<JavaPlugin> plugins = new CopyOnWriteArrayList<>();
    private final Map<String, String> permissionDefaults = new ConcurrentHashMap<>();
    private final Map<String, StandInWorld> worlds = new ConcurrentHashMap<>();
    private final Map<UUID, StandInPlayer> players = new ConcurrentHashMap<>();
    private final StandInSender console;

    private StandInServer(Path folder, Consumer<String> out) {
        this.pluginsFolder = folder.resolve("plugins").toFile();
        this.out = out;
        this.loader = new JavaPluginLoader(this, out);
        this.console = new StandInSender(this, "CONSOLE", true);
    }

    /** Starts a server whose plugins/ folder lies in the given folder; every line it shows goes to out. */
    public static StandInServer start(Path folder, Consumer<String> out) {
        StandInServer server = new StandInServer(folder, out);
        Bukkit.setServer(server);
        return server;
    }

    /** Loads and enables every jar in plugins/. */
    public void loadPlugins() throws IOException, ReflectiveOperationException {
        File[] jars = pluginsFolder.listFiles((dir, name) -> name.endsWith(".jar"));
        if (jars == null) {
            return;
        }
        Arrays.sort(jars);
        for (File jar : jars) {
            load(new URLClassLoader(new URL[] {jar.toURI().toURL()}, getClass().getClassLoader()));
        }
    }

    /** Loads and enables the plugin whose plugin.yml and classes the class loader holds. */
    public JavaPlugin load(ClassLoader classLoader) throws IOException, ReflectiveOperationException {
        JavaPlugin plugin = loader.loadPlugin(classLoader, pluginsFolder);
        permissionDefaults.putAll(plugin.getDescription().getPermissionDefaults());
        plugins.add(plugin);
        plugin.getLogger().info("Enabling " + plugin.getName() + " v" + plugin.getDescription().getVersion());
        loader.enablePlugin(plugin);
        return plugin;
    }

    /** Disables the plugins, removes their listeners and tasks, and sends every player offline. */
    public void stop() {
        List<JavaPlugin> reversed = new ArrayList<>(plugins);
        Collections.reverse(reversed);
        reversed.forEach(loader::disablePlugin);
        HandlerList.unregisterAll();
        scheduler.cancelAll();
        players.values().forEach(player -> player.setOnline(false));
    }

    public StandInSender console() {
        return console;
    }

    /** Joins the player in world "world" at 0 64 0, yaw 0; the UUID is the offline-mode one of the name. */
    public StandInPlayer join(String name, boolean op) {
        UUID id = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
        StandInPlayer player = new StandInPlayer(this, name, id, op, new Location(world("world"), 0, 64, 0));
        players.put(id, player);
        callEvent(new PlayerJoinEvent(player));
        return player;
    }

    public void quit(StandInPlayer player) {
        callEvent(new PlayerQuitEvent(player));
        player.setOnline(false);
    }

    /** Moves the player; arriving in another world fires PlayerChangedWorldEvent. */
    public void teleport(StandInPlayer player, String worldName, double x, double y, double z, float yaw) {
        World from = player.getWorld();
        player.moveTo(new Location(world(worldName), x, y, z, yaw, 0F));
        if (from != player.getWorld()) {
            callEvent(new PlayerChangedWorldEvent(player));
        }
    }

    public void die(StandInPlayer player) {
        callEvent(new PlayerDeathEvent(player));
    }

    /** Places a sign with these lines in the player's world; a cancelled SignChangeEvent leaves no sign. */
    public boolean placeSign(StandInPlayer player, int x, int y, int z, List<String> lines) {
        StandInWorld world = (StandInWorld) player.getWorld();
        List<Component> components = new ArrayList<>();
        for (int index = 0; index < 4; index++) {
            components.add(Component.text(index < lines.size() ? lines.get(index) : ""));
        }
        SignChangeEvent event = new SignChangeEvent(world.blockAt(x, y, z), player, components);
        callEvent(event);
        if (!event.isCancelled()) {
            world.putSign(x, y, z);
        }
        return !event.isCancelled();
    }

    /** Breaks the block in the player's world; a cancelled BlockBreakEvent leaves it standing. */
    public boolean breakBlock(StandInPlayer player, int x, int y, int z) {
        StandInWorld world = (StandInWorld) player.getWorld();
        BlockBreakEvent event = new BlockBreakEvent(world.blockAt(x, y, z), player);
        callEvent(event);
        if (!event.isCancelled()) {
            world.removeBlock(x, y, z);
        }
        return !event.isCancelled();
    }

    public void tick(int count) {
        for (int index = 0; index < count; index++) {
            scheduler.tick();
        }
    }

    /** Runs a command line such as "/path list 2" for the sender, as Paper splits it on spaces. */
    public void dispatch(CommandSender sender, String commandLine) {
        String[] parts = commandLine.replaceFirst("^/", "").split(" ");
        PluginCommand command = command(parts[0]);
        if (command == null) {
            sender.sendMessage(Component.text("Unknown command. Type \"/help\" for help."));
            return;
        }
        try {
            command.execute(sender, parts[0], Arrays.copyOfRange(parts, 1, parts.length));
        } catch (RuntimeException exception) {
            command.getPlugin().getLogger().log(Level.SEVERE,
                    "Unhandled exception executing command '" + commandLine + "'", exception);
            sender.sendMessage(Component.text("An internal error occurred while attempting to perform this command"));
        }
    }

    /** The sender's completions of the last argument of a command line; a trailing space is an empty argument. */
    public List<String> tabComplete(CommandSender sender, String commandLine) {
        String[] parts = commandLine.replaceFirst("^/", "").split(" ", -1);
        PluginCommand command = command(parts[0]);
        if (command == null || parts.length < 2) {
            return List.of();
        }
        return command.tabComplete(sender, parts[0], Arrays.copyOfRange(parts, 1, parts.length));
    }

    /** The online player of that name, else null. */
    public StandInPlayer player(String name) {
        return (StandInPlayer) getPlayerExact(name);
    }

    boolean hasPermission(String node, boolean op) {
        return switch (permissionDefaults.getOrDefault(node, "op").toLowerCase()) {
            case "true" -> true;
            case "false" -> false;
            case "not op", "notop", "!op" -> !op;
            default -> op;
        };
    }

    void print(String line) {
        out.accept(line);
    }

    private PluginCommand command(String label) {
        for (JavaPlugin plugin : plugins) {
            PluginCommand command = plugin.getCommand(label);
            if (command != null) {
                return command;
            }
        }
        return null;
    }

    private StandInWorld world(String name) {
        return worlds.computeIfAbsent(name, StandInWorld::new);
    }

    @Override
    public String getName() {
        return "Paper stand-in";
    }

    @Override
    public String getVersion() {
        return "stand-in (MC: 1.21)";
    }

    @Override
    public boolean getOnlineMode() {
        return false;
    }

    @Override
    public Collection<? extends Player> getOnlinePlayers() {
        return players.values().stream().filter(StandInPlayer::isOnline).toList();
    }

    @Override
    public Player getPlayer(UUID id) {
        StandInPlayer player = players.get(id);
        return player != null && player.isOnline() ? player : null;
    }

    @Override
    public Player getPlayerExact(String name) {
        return getOnlinePlayers().stream().filter(player -> player.getName().equalsIgnoreCase(name))
                .findFirst().orElse(null);
    }

    @Override
    public OfflinePlayer getOfflinePlayer(UUID id) {
        StandInPlayer known = players.get(id);
        if (known != null) {
            return known;
        }
        return new OfflinePlayer() {
            @Override
            public String getName() {
                return null;
            }

            @Override
            public UUID getUniqueId() {
                return id;
            }

            @Override
            public boolean isOnline() {
                return false;
            }
        };
    }

    @Override
    public PluginManager getPluginManager() {
        return this;
    }

    @Override
    public BukkitScheduler getScheduler() {
        return scheduler;
    }

    @Override
    public void registerEvents(Listener listener, Plugin plugin) {
        HandlerList.register(listener);
    }

    @Override
    public void callEvent(Event event) {
        HandlerList.call(event);
    }
}
