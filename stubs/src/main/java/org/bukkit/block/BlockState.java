// Stand-in for Paper's org.bukkit.block.BlockState: a snapshot of what stands on a block.
package org.bukkit.block;

public interface BlockState {
    Block getBlock();
}
