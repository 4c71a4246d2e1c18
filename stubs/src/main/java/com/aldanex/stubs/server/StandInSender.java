// Stand-in for Paper's command senders (the console, and the base of a player): permissions follow the
// default: of each node in plugin.yml unless set for the sender; every message received is kept and printed
// as the console shows it.
package com.aldanex.stubs.server;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.event.ClickEvent;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

import org.bukkit.command.CommandSender;

public class StandInSender implements CommandSender {
    private static final PlainTextComponentSerializer PLAIN = PlainTextComponentSerializer.plainText();

    protected final StandInServer server;
    private final String name;
    private final boolean op;
    private final List<String> messages = new CopyOnWriteArrayList<>();
    private final Map<String, Boolean> permissions = new ConcurrentHashMap<>();

    StandInSender(StandInServer server, String name, boolean op) {
        this.server = server;
        this.name = name;
        this.op = op;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public boolean hasPermission(String node) {
        Boolean set = permissions.get(node);
        return set != null ? set : server.hasPermission(node, op);
    }

    /** Grants or denies one node to this sender, as a permissions plugin would. */
    public void setPermission(String node, boolean value) {
        permissions.put(node, value);
    }

    @Override
    public void sendMessage(Component message) {
        String text = render(message);
        messages.add(text);
        server.print("[" + name + "] " + text);
    }

    /** Every chat message received, as the console prints it (plain text, then its click and hover lines). */
    public List<String> messages() {
        return messages;
    }

    static String plain(Component component) {
        return PLAIN.serialize(component);
    }

    /** Plain text, then an indented click: or hover: line for each such event in the component tree. */
    static String render(Component component) {
        StringBuilder text = new StringBuilder(plain(component));
        appendEvents(component, text);
        return text.toString();
    }

    private static void appendEvents(Component component, StringBuilder text) {
        ClickEvent click = component.clickEvent();
        if (click != null) {
            text.append("\n  click: ").append(click.value());
        }
        if (component.hoverEvent() != null && component.hoverEvent().value() instanceof Component hover) {
            text.append("\n  hover: ").append(plain(hover).replace("\n", "\n         "));
        }
        component.children().forEach(child -> appendEvents(child, text));
    }
}
