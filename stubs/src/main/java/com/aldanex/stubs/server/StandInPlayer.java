// Stand-in for a Paper player: where it stands, whether it is online, and what it received
// (chat, action bar, compass target), printed as the console shows it.
package com.aldanex.stubs.server;

import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import net.kyori.adventure.text.Component;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.entity.Player;

public final class StandInPlayer extends StandInSender implements Player {
    private final UUID id;
    private final List<String> actionBars = new CopyOnWriteArrayList<>();
    private volatile Location location;
    private volatile Location compassTarget;
    private volatile boolean online = true;

    StandInPlayer(StandInServer server, String name, UUID id, boolean op, Location location) {
        super(server, name, op);
        this.id = id;
        this.location = location;
    }

    @Override
    public UUID getUniqueId() {
        return id;
    }

    @Override
    public boolean isOnline() {
        return online;
    }

    @Override
    public Location getLocation() {
        return location.clone();
    }

    @Override
    public World getWorld() {
        return location.getWorld();
    }

    @Override
    public void sendActionBar(Component message) {
        String text = plain(message);
        actionBars.add(text);
        server.print("[" + getName() + " action bar] " + text);
    }

    @Override
    public void setCompassTarget(Location target) {
        // Paper prints nothing here; this stub logs a target only when it differs from the last
        // one.
        if (compassTarget == null || !compassTarget.toString().equals(target.toString())) {
            server.print("[" + getName() + " compass] " + target);
        }
        compassTarget = target.clone();
    }

    /** Every action bar received, as plain text. */
    public List<String> actionBars() {
        return actionBars;
    }

    /** The last compass target set, or null. */
    public Location compassTarget() {
        return compassTarget;
    }

    void moveTo(Location location) {
        this.location = location;
    }

    void setOnline(boolean online) {
        this.online = online;
    }
}
