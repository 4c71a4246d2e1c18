/*
 * Turns a sign whose first line matches the configured header and whose second line holds a name
 * into a player landmark at the sign's block, and removes the landmark recorded at a sign's
 * position when that sign is broken. Both handlers do nothing while sign registration is turned
 * off. Creation checks the private-visibility feature first, then two permissions, then hands off
 * to the landmark service. On success the sign lines are rewritten and the player is told; every
 * other outcome sends a localized reason where one applies and cancels the edit.
 */
package com.aldanex.listener;

import com.aldanex.landmark.config.LandmarkFeatures;
import com.aldanex.landmark.model.LandmarkVisibility;
import com.aldanex.landmark.service.LandmarkMutationResult;
import com.aldanex.landmark.service.LandmarkMutationStatus;
import com.aldanex.landmark.service.LandmarkRules;
import com.aldanex.landmark.service.LandmarkService;
import com.aldanex.lang.LocalizationService;

import java.util.Map;
import java.util.Objects;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

import org.bukkit.block.Block;
import org.bukkit.block.Sign;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.SignChangeEvent;

public final class LandmarkSignListener implements Listener {
    private static final PlainTextComponentSerializer PLAIN_TEXT = PlainTextComponentSerializer.plainText();

    private final LandmarkService landmarkService;
    private final LocalizationService localizationService;
    private final LandmarkRules rules;
    private final LandmarkFeatures features;

    public LandmarkSignListener(
            LandmarkService landmarkService,
            LocalizationService localizationService,
            LandmarkRules rules,
            LandmarkFeatures features
    ) {
        this.landmarkService = Objects.requireNonNull(landmarkService, "landmarkService");
        this.localizationService = Objects.requireNonNull(localizationService, "localizationService");
        this.rules = Objects.requireNonNull(rules, "rules");
        this.features = Objects.requireNonNull(features, "features");
    }

    /**
     * ignoreCancelled makes this handler skip edits that an earlier listener already cancelled.
     */
    @EventHandler(ignoreCancelled = true)
    public void onSignChange(SignChangeEvent event) {
        if (!features.signRegistrationEnabled()) {
            return;
        }

        String header = getSignLine(event, 0);
        String rawName = getSignLine(event, 1);
        // Blank signs return here before the header comparison, so ordinary signs pass through
        // untouched.
        if (header.isEmpty() || rawName.isEmpty()) {
            return;
        }

        // The comparison ignores letter case and runs on trimmed text, so extra spaces or
        // different casing of the header still match.
        if (!rules.signHeader().equalsIgnoreCase(header)) {
            return;
        }

        Player player = event.getPlayer();
        // This runs before the permission check, so a player with full permissions still gets the
        // feature-disabled message instead of a permission error.
        if (rules.signDefaultVisibility() == LandmarkVisibility.PRIVATE && !features.privateLandmarksEnabled()) {
            localizationService.send(player, "landmark.private-disabled");
            event.setCancelled(true);
            return;
        }
        // Both the general permission and the one for the default visibility are required; with a
        // PRIVATE default the second node is "aldanex.create.private".
        if (!player.hasPermission("aldanex.create")
                || !player.hasPermission("aldanex.create." + rules.signDefaultVisibility().name().toLowerCase())) {
            localizationService.send(player, "command.common.no-permission");
            event.setCancelled(true);
            return;
        }

        // The landmark is placed at the sign's own block coordinates, and the service receives the
        // trimmed plain-text name to validate.
        LandmarkMutationResult result = landmarkService.createPlayerLandmark(
                player.getUniqueId(),
                event.getBlock().getWorld().getName(),
                event.getBlock().getX(),
                event.getBlock().getY(),
                event.getBlock().getZ(),
                rawName,
                rules.signDefaultVisibility()
        );
        if (result.status() == LandmarkMutationStatus.CREATED) {
            // This replaces the typed text with the configured header and the name the service
            // stored, so the sign shows the accepted form.
            event.line(0, Component.text(rules.signHeader()));
            event.line(1, Component.text(result.landmark().orElseThrow().originalName()));
            localizationService.send(
                    player,
                    "sign.create-success",
                    Map.of("name", result.landmark().orElseThrow().originalName())
            );
            return;
        }

        // An occupied marker gets its own message because it is not a name validation failure.
        if (result.status() == LandmarkMutationStatus.MARKER_OCCUPIED) {
            localizationService.send(player, "landmark.marker-occupied");
            event.setCancelled(true);
            return;
        }

        // All rule limits are supplied as placeholders whichever rule failed, and "term" is an
        // empty string when no term matched.
        if (result.validation().isPresent()) {
            var status = result.validation().orElseThrow().status();
            localizationService.send(player, status.messageKey(), Map.of(
                    "min", Integer.toString(rules.minLength()),
                    "max", Integer.toString(rules.maxLength()),
                    "maxWords", Integer.toString(rules.maxWords()),
                    "maxWordLength", Integer.toString(rules.maxWordLength()),
                    "term", result.validation().orElseThrow().matchedTerm().orElse("")
            ));
        }
        // Any result other than CREATED ends here, including ones without validation details, so
        // the sign text is not applied.
        event.setCancelled(true);
    }

    /**
     * Returns trimmed plain text, or "" when the index is past the last line or the line or its
     * serialization is null, so callers only need isEmpty.
     */
    private String getSignLine(SignChangeEvent event, int index) {
        if (event.lines().size() <= index) {
            return "";
        }

        Component line = event.line(index);
        if (line == null) {
            return "";
        }

        String plain = PLAIN_TEXT.serialize(line);
        return plain == null ? "" : plain.trim();
    }

    /**
     * ignoreCancelled keeps a break that another plugin blocked from removing the landmark;
     * removal is keyed only on world and block coordinates.
     */
    @EventHandler(ignoreCancelled = true)
    public void onBlockBreak(BlockBreakEvent event) {
        if (!features.signRegistrationEnabled()) {
            return;
        }

        Block block = event.getBlock();
        if (!(block.getState() instanceof Sign)) {
            return;
        }

        LandmarkMutationResult result = landmarkService.removeByMarker(
                block.getWorld().getName(),
                block.getX(),
                block.getY(),
                block.getZ()
        );

        // Other statuses produce no message, and the break itself always goes ahead.
        if (result.status() == LandmarkMutationStatus.REMOVED && result.landmark().isPresent()) {
            localizationService.send(
                    event.getPlayer(),
                    "sign.remove-success",
                    Map.of("name", result.landmark().orElseThrow().originalName())
            );
        }
    }
}
