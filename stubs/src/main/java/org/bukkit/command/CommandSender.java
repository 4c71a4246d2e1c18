// Stand-in for Paper's org.bukkit.command.CommandSender: only the members AldaNex calls.
package org.bukkit.command;

import net.kyori.adventure.text.Component;

public interface CommandSender {
    String getName();

    void sendMessage(Component message);

    boolean hasPermission(String name);
}
