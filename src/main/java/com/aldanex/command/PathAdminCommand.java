/*
 * Handles the admin command. onCommand picks a handler by the first argument, case-insensitively:
 * reload, updates, remove or inspect, with usage text otherwise. Every path returns true. Each
 * handler checks its own permission: aldanex.admin, or aldanex.admin.update for the updates
 * subcommand. Remove and inspect join the remaining arguments into one name, normalize it for
 * lookup, and query the landmark service. Tab completion offers subcommand names only to senders
 * with the base admin permission.
 */
package com.aldanex.command;

import com.aldanex.bootstrap.ReloadService;
import com.aldanex.landmark.model.Landmark;
import com.aldanex.landmark.name.LandmarkNameNormalizer;
import com.aldanex.landmark.service.LandmarkMutationResult;
import com.aldanex.landmark.service.LandmarkMutationStatus;
import com.aldanex.landmark.service.LandmarkService;
import com.aldanex.lang.LocalizationService;
import com.aldanex.update.UpdateCheckResult;
import com.aldanex.update.UpdateService;
import com.aldanex.update.UpdateStatus;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;

public final class PathAdminCommand implements CommandExecutor, TabCompleter {
    private final ReloadService reloadService;
    private final UpdateService updateService;
    private final LandmarkService landmarkService;
    private final LocalizationService localizationService;
    private final LandmarkNameNormalizer nameNormalizer;

    public PathAdminCommand(
            ReloadService reloadService,
            UpdateService updateService,
            LandmarkService landmarkService,
            LocalizationService localizationService,
            LandmarkNameNormalizer nameNormalizer
    ) {
        this.reloadService = Objects.requireNonNull(reloadService, "reloadService");
        this.updateService = Objects.requireNonNull(updateService, "updateService");
        this.landmarkService = Objects.requireNonNull(landmarkService, "landmarkService");
        this.localizationService = Objects.requireNonNull(localizationService, "localizationService");
        this.nameNormalizer = Objects.requireNonNull(nameNormalizer, "nameNormalizer");
    }

    @Override
    public boolean onCommand(
            CommandSender sender,
            Command command,
            String label,
            String[] args
    ) {
        if (args.length == 0) {
            localizationService.send(sender, "command.pathadmin.usage");
            return true;
        }

        // Lowercasing makes "RELOAD" and "Reload" reach the same handler. Returning true
        // everywhere, even for unknown subcommands, stops Bukkit from also printing the command's
        // configured usage.
        return switch (args[0].toLowerCase()) {
            case "reload"  -> handleReload(sender);
            case "updates" -> handleUpdates(sender);
            case "remove"  -> handleRemove(sender, args);
            case "inspect" -> handleInspect(sender, args);
            default -> {
                localizationService.send(sender, "command.pathadmin.usage");
                yield true;
            }
        };
    }

    @Override
    public List<String> onTabComplete(
            CommandSender sender,
            Command command,
            String alias,
            String[] args
    ) {
        // Without the base admin permission nothing is offered, even to holders of the update
        // permission. Only the first argument is completed; names after remove or inspect get no
        // suggestions.
        if (!sender.hasPermission("aldanex.admin")) {
            return List.of();
        }

        if (args.length == 1) {
            List<String> subcommands = new ArrayList<>(List.of("reload", "remove", "inspect"));
            if (sender.hasPermission("aldanex.admin.update")) {
                subcommands.add("updates");
            }
            // Prefix match against the lowercased input: typing "RE" yields reload and remove.
            return subcommands.stream()
                    .filter(value -> value.startsWith(args[0].toLowerCase()))
                    .toList();
        }

        return List.of();
    }

    private boolean handleReload(CommandSender sender) {
        if (!sender.hasPermission("aldanex.admin")) {
            localizationService.send(sender, "command.common.no-permission");
            return true;
        }

        // The reload service builds the reply itself, and it is sent to the sender unchanged.
        sender.sendMessage(reloadService.reload());
        return true;
    }

    private boolean handleUpdates(CommandSender sender) {
        if (!sender.hasPermission("aldanex.admin.update")) {
            localizationService.send(sender, "command.common.no-permission");
            return true;
        }

        UpdateStatus status       = updateService.status();
        UpdateCheckResult result  = updateService.getCachedResult();
        // Each status maps to its own message. Missing optional fields get fallbacks: "unknown"
        // for a failure's error, the current version as latest when up to date, and "?" plus the
        // localized no-link text when an update is available.
        switch (status) {
            case DISABLED -> {
                localizationService.send(sender, "command.pathadmin.updates-disabled");
            }
            case NOT_CONFIGURED -> {
                localizationService.send(sender, "command.pathadmin.updates-not-configured");
            }
            case CHECKING -> {
                localizationService.send(sender, "command.pathadmin.updates-checking");
            }
            case FAILED -> {
                localizationService.send(sender, "command.pathadmin.updates-failed", Map.of(
                        "error", result.errorMessage().orElse("unknown")
                ));
            }
            case UP_TO_DATE -> {
                localizationService.send(sender, "command.pathadmin.updates-up-to-date-detail", Map.of(
                        "current", result.currentVersion(),
                        "latest",  result.latestVersion().orElse(result.currentVersion())
                ));
            }
            case UPDATE_AVAILABLE -> {
                localizationService.send(sender, "command.pathadmin.updates-available-detail", Map.of(
                        "current", result.currentVersion(),
                        "latest",  result.latestVersion().orElse("?"),
                        "url",     result.releaseUrl().orElse(localizationService.get("update.no-link"))
                ));
            }
            // Any other status sends no message at all.
            default -> {
            }
        }
        return true;
    }

    private boolean handleRemove(CommandSender sender, String[] args) {
        if (!sender.hasPermission("aldanex.admin")) {
            localizationService.send(sender, "command.common.no-permission");
            return true;
        }

        if (args.length < 2) {
            localizationService.send(sender, "command.pathadmin.remove-usage");
            return true;
        }

        // Arguments from index 1 are rejoined with single spaces, so "remove Old Mill" looks up
        // the normalized form of "Old Mill".
        String normalizedName = nameNormalizer.normalizeForLookup(
                String.join(" ", Arrays.copyOfRange(args, 1, args.length))
        );
        // The name is looked up first so that removal is refused when several landmarks share it.
        // An empty match list still goes on to removeAdmin, and its status decides the reply.
        List<Landmark> matches = landmarkService.inspect(normalizedName);
        if (matches.size() > 1) {
            localizationService.send(sender, "command.pathadmin.remove-ambiguous");
            return true;
        }

        LandmarkMutationResult result = landmarkService.removeAdmin(normalizedName);
        // Every status other than NOT_FOUND is reported as success. orElseThrow assumes such a
        // result carries the removed landmark, and throws if it does not.
        if (result.status() == LandmarkMutationStatus.NOT_FOUND) {
            localizationService.send(sender, "landmark.not-found-generic");
        } else {
            localizationService.send(sender, "command.pathadmin.remove-success", Map.of(
                    "name", result.landmark().orElseThrow().originalName()
            ));
        }
        return true;
    }

    private boolean handleInspect(CommandSender sender, String[] args) {
        if (!sender.hasPermission("aldanex.admin")) {
            localizationService.send(sender, "command.common.no-permission");
            return true;
        }

        if (args.length < 2) {
            localizationService.send(sender, "command.pathadmin.inspect-usage");
            return true;
        }

        String normalizedName = nameNormalizer.normalizeForLookup(
                String.join(" ", Arrays.copyOfRange(args, 1, args.length))
        );
        List<Landmark> matches = landmarkService.inspect(normalizedName);
        if (matches.isEmpty()) {
            localizationService.send(sender, "landmark.not-found-generic");
            return true;
        }

        // The header echoes the normalized lookup key rather than the typed text. Each entry shows
        // the match's original name, its lowercased visibility enum name, its raw owner UUID and
        // its world.
        localizationService.send(sender, "command.pathadmin.inspect-header", Map.of(
                "name", normalizedName
        ));
        for (Landmark match : matches) {
            localizationService.send(sender, "command.pathadmin.inspect-entry", Map.of(
                    "name",       match.originalName(),
                    "visibility", match.visibility().name().toLowerCase(),
                    "owner",      match.ownerUuid().toString(),
                    "world",      match.worldName()
            ));
        }
        return true;
    }
}
