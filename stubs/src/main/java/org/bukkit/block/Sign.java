// Stand-in for Paper's org.bukkit.block.Sign: the state of a block where a sign stands.
package org.bukkit.block;

public interface Sign extends BlockState {
}
