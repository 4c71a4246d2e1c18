// Stand-in for Paper's org.bukkit.World: only the members AldaNex calls.
package org.bukkit;

public interface World {
    String getName();

    Location getSpawnLocation();
}
