// Stand-in for Paper's org.bukkit.event.player.PlayerChangedWorldEvent: fired after a player moved to another world.
package org.bukkit.event.player;

import org.bukkit.entity.Player;

/**
 * Paper's also gives the world left.
 */
public class PlayerChangedWorldEvent extends PlayerEvent {
    public PlayerChangedWorldEvent(Player player) {
        super(player);
    }
}
