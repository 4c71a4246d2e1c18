/*
 * Builds one Adventure text component per landmark for a list view. It fills a MiniMessage
 * template with escaped landmark values, then attaches a hover tooltip and a click action, each
 * only when the display settings (and, for clicks, the caller's flag) allow it. render is the
 * entry point; buildHover assembles the tooltip lines, and both use apply for plain "{key}"
 * substitution followed by deserialize. Owner names come from the injected resolver, which falls
 * back to the raw UUID string when it yields nothing usable.
 */
package com.aldanex.command;

import com.aldanex.landmark.config.LandmarkListDisplaySettings;
import com.aldanex.landmark.model.Landmark;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;
import java.util.function.Function;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.event.ClickEvent;
import net.kyori.adventure.text.event.HoverEvent;
import net.kyori.adventure.text.minimessage.MiniMessage;

public final class LandmarkListEntryRenderer {
    private final LandmarkListDisplaySettings settings;
    private final Messages messages;
    private final Function<UUID, String> ownerNameResolver;
    private final MiniMessage miniMessage;

    public LandmarkListEntryRenderer(
            LandmarkListDisplaySettings settings,
            Messages messages,
            Function<UUID, String> ownerNameResolver
    ) {
        this.settings = Objects.requireNonNull(settings, "settings");
        this.messages = Objects.requireNonNull(messages, "messages");
        this.ownerNameResolver = Objects.requireNonNull(ownerNameResolver, "ownerNameResolver");
        // One MiniMessage instance serves both for escaping placeholder values and for parsing the
        // filled-in templates.
        this.miniMessage = MiniMessage.miniMessage();
    }

    public Component render(
            Landmark landmark,
            String localizedVisibility,
            boolean clickable
    ) {
        Objects.requireNonNull(landmark, "landmark");
        Objects.requireNonNull(localizedVisibility, "localizedVisibility");

        // Substitution happens before parsing and values are tag-escaped, so a landmark named
        // "<red>Mill" shows those characters literally instead of turning red; only the template
        // text itself can carry formatting.
        Component component = deserialize(apply(
                messages.entryTemplate(),
                Map.of(
                        "name",         landmark.originalName(),
                        "visibility",   localizedVisibility,
                        "world",        landmark.worldName()
                )
        ));

        if (settings.hoverDetailsEnabled()) {
            component = component.hoverEvent(
                    HoverEvent.showText(buildHover(landmark, localizedVisibility, clickable))
            );
        }
        // The click runs the /path _listfind subcommand with the landmark's id, and it needs both
        // the global setting and the caller's flag; buildHover repeats the same check so the click
        // hint appears exactly when a click action is attached.
        if (settings.clickableListEnabled() && clickable) {
            component = component.clickEvent(
                    ClickEvent.runCommand("/path _listfind " + landmark.requireId())
            );
        }

        return component;
    }

    private Component buildHover(
            Landmark landmark,
            String localizedVisibility,
            boolean clickable
    ) {
        // Each entry becomes one tooltip line; the loop at the end joins them with newlines.
        List<Component> lines = new ArrayList<>();

        lines.add(deserialize(apply(messages.hoverHeader(),
                Map.of("name", landmark.originalName()))));

        if (settings.hoverShowOwner()) {
            lines.add(deserialize(apply(messages.hoverOwner(),
                    Map.of("owner", resolveOwnerName(landmark.ownerUuid())))));
        }
        lines.add(deserialize(apply(messages.hoverVisibility(),
                Map.of("visibility", localizedVisibility))));

        lines.add(deserialize(apply(messages.hoverWorld(),
                Map.of("world", landmark.worldName()))));

        // Only a null description skips this line; an empty or blank description still produces a
        // line built from the label and empty text.
        if (landmark.description() != null) {
            lines.add(deserialize(apply(messages.hoverDescription(),
                    Map.of(
                            "label",        messages.hoverDescriptionLabel(),
                            "description",  landmark.description()
                    ))));
        }

        // Coordinates are floored before the int cast so negatives round down: x = -3.5 shows as
        // -4, where a plain cast would show -3.
        if (settings.hoverShowCoordinates()) {
            lines.add(deserialize(apply(messages.hoverCoordinates(),
                    Map.of(
                            "x", Integer.toString((int) Math.floor(landmark.x())),
                            "y", Integer.toString((int) Math.floor(landmark.y())),
                            "z", Integer.toString((int) Math.floor(landmark.z()))
                    ))));
        }

        if (settings.clickableListEnabled() && clickable) {
            lines.add(deserialize(messages.hoverClickHint()));
        }

        Component hover = Component.empty();
        // A newline goes before every line except the first, so three lines become line0, newline,
        // line1, newline, line2, with no leading or trailing blank line.
        for (int index = 0; index < lines.size(); index++) {
            if (index > 0) {
                hover = hover.append(Component.newline());
            }
            hover = hover.append(lines.get(index));
        }

        return hover;
    }

    private String resolveOwnerName(UUID ownerUuid) {
        String ownerName = ownerNameResolver.apply(ownerUuid);
        // A null or whitespace-only name, for example from a player the resolver doesn't know,
        // falls back to the UUID's string form so the owner line is never empty.
        if (ownerName == null || ownerName.isBlank()) {
            return ownerUuid.toString();
        }
        return ownerName;
    }

    /**
     * Every occurrence of each "{key}" is replaced literally, and any null value is substituted as
     * empty text. Keys that have no matching placeholder in the template are simply ignored.
     */
    private String apply(String template, Map<String, String> placeholders) {
        String resolved = template;
        for (Map.Entry<String, String> entry : placeholders.entrySet()) {
            resolved = resolved.replace(
                    "{" + entry.getKey() + "}",
                    miniMessage.escapeTags(Objects.requireNonNullElse(entry.getValue(), ""))
            );
        }
        return resolved;
    }

    private Component deserialize(String value) {
        return miniMessage.deserialize(value);
    }

    /**
     * Raw MiniMessage templates for the entry and each tooltip line. The compact constructor
     * rejects nulls, so the renderer never checks them. The click hint is parsed as is, without
     * placeholder substitution.
     */
    public record Messages(
            String entryTemplate,
            String hoverHeader,
            String hoverOwner,
            String hoverVisibility,
            String hoverWorld,
            String hoverDescription,
            String hoverDescriptionLabel,
            String hoverCoordinates,
            String hoverClickHint
    ) {
        public Messages {
            Objects.requireNonNull(entryTemplate, "entryTemplate");
            Objects.requireNonNull(hoverHeader, "hoverHeader");
            Objects.requireNonNull(hoverOwner, "hoverOwner");
            Objects.requireNonNull(hoverVisibility, "hoverVisibility");
            Objects.requireNonNull(hoverWorld, "hoverWorld");
            Objects.requireNonNull(hoverDescription, "hoverDescription");
            Objects.requireNonNull(hoverDescriptionLabel, "hoverDescriptionLabel");
            Objects.requireNonNull(hoverCoordinates, "hoverCoordinates");
            Objects.requireNonNull(hoverClickHint, "hoverClickHint");
        }
    }
}
