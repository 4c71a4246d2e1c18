package com.aldanex.navigation.service;

import net.kyori.adventure.text.Component;

import org.bukkit.entity.Player;

/** Sends navigation action-bar messages to players. */
public final class ActionBarService {

    public void send(Player player, Component message) {
        player.sendActionBar(message);
    }
}
