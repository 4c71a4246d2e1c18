// Stand-in for Paper's org.bukkit.block.Block: only the members AldaNex calls.
package org.bukkit.block;

import org.bukkit.World;

public interface Block {
    World getWorld();

    int getX();

    int getY();

    int getZ();

    BlockState getState();
}
