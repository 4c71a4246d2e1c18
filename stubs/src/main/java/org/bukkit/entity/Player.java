// Stand-in for Paper's org.bukkit.entity.Player: only the members AldaNex calls.
package org.bukkit.entity;

import net.kyori.adventure.text.Component;

import org.bukkit.Location;
import org.bukkit.OfflinePlayer;
import org.bukkit.World;
import org.bukkit.command.CommandSender;

public interface Player extends CommandSender, OfflinePlayer {
    @Override
    String getName();

    Location getLocation();

    World getWorld();

    void sendActionBar(Component message);

    void setCompassTarget(Location location);
}
