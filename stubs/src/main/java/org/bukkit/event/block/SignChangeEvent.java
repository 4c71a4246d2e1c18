// Stand-in for Paper's org.bukkit.event.block.SignChangeEvent: a player writes a sign; cancelled, no sign stays.
package org.bukkit.event.block;

import java.util.ArrayList;
import java.util.List;

import net.kyori.adventure.text.Component;

import org.bukkit.block.Block;
import org.bukkit.entity.Player;

/**
 * Cancellable through BlockEvent here; in Paper, SignChangeEvent implements Cancellable itself.
 */
public class SignChangeEvent extends BlockEvent {
    private final Player player;
    private final List<Component> lines;

    public SignChangeEvent(Block block, Player player, List<Component> lines) {
        super(block);
        this.player = player;
        this.lines = new ArrayList<>(lines);
    }

    public Player getPlayer() {
        return player;
    }

    public List<Component> lines() {
        return lines;
    }

    public Component line(int index) {
        return lines.get(index);
    }

    public void line(int index, Component line) {
        lines.set(index, line);
    }
}
