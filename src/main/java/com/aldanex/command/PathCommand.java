/*
 * Handles the /path player command and its tab completion. onCommand checks that the sender is a
 * player with aldanex.use, then dispatches on the lower-cased first argument to one handler per
 * subcommand. Each handler checks its own permission through hasPermission, parses the remaining
 * arguments, and passes the work to the navigation, landmark or death-location service, reporting
 * outcomes through localized message keys. The create, remove, rename and privacy handlers send
 * their service results through sendMutationMessage, which turns the result status into a message.
 * Tab completion checks the same permissions silently, so typing never triggers a denial message.
 */
package com.aldanex.command;

import com.aldanex.landmark.config.LandmarkFeatures;
import com.aldanex.landmark.config.LandmarkListDisplaySettings;
import com.aldanex.landmark.model.Landmark;
import com.aldanex.landmark.model.LandmarkVisibility;
import com.aldanex.landmark.name.LandmarkNameNormalizer;
import com.aldanex.landmark.service.LandmarkMutationResult;
import com.aldanex.landmark.service.LandmarkMutationStatus;
import com.aldanex.landmark.service.LandmarkPage;
import com.aldanex.landmark.service.LandmarkRules;
import com.aldanex.landmark.service.LandmarkService;
import com.aldanex.landmark.service.LandmarkValidationResult;
import com.aldanex.landmark.service.LandmarkValidationStatus;
import com.aldanex.lang.LocalizationService;
import com.aldanex.navigation.model.NavigationStopReason;
import com.aldanex.navigation.service.DeathLocationService;
import com.aldanex.navigation.service.NavigationService;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.UUID;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.event.ClickEvent;
import net.kyori.adventure.text.format.NamedTextColor;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.OfflinePlayer;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;

/**
 * Registered as both executor and tab completer; it keeps no mutable fields of its own, only the
 * injected services and settings.
 */
public final class PathCommand implements CommandExecutor, TabCompleter {

    // Largest absolute x/z accepted by /path goto
    private static final double WORLD_LIMIT = 30_000_000;
    /**
     * All collaborators are final and set once in the constructor. rules supplies the default
     * visibility for create and the limits quoted in validation messages, and features decides
     * whether private landmarks are allowed.
     */
    private final LandmarkService landmarkService;
    private final NavigationService navigationService;
    private final LocalizationService localizationService;
    private final LandmarkNameNormalizer nameNormalizer;
    private final LandmarkRules rules;
    private final LandmarkFeatures features;
    private final DeathLocationService deathLocationService;
    private final LandmarkListDisplaySettings listDisplaySettings;

    /**
     * Each dependency is null-checked with its parameter name as the message, so a missing one
     * fails here with a NullPointerException rather than later inside a command. The parameter
     * order (death-location service before rules) differs from the field order, and callers pass
     * arguments by position.
     */
    public PathCommand(
        LandmarkService landmarkService,
        NavigationService navigationService,
        LocalizationService localizationService,
        LandmarkNameNormalizer nameNormalizer,
        DeathLocationService deathLocationService,
        LandmarkRules rules,
        LandmarkFeatures features,
        LandmarkListDisplaySettings listDisplaySettings
    ) {
        this.landmarkService = Objects.requireNonNull(landmarkService, "landmarkService");
        this.navigationService = Objects.requireNonNull(navigationService, "navigationService");
        this.localizationService = Objects.requireNonNull(localizationService, "localizationService");
        this.nameNormalizer = Objects.requireNonNull(nameNormalizer, "nameNormalizer");
        this.deathLocationService = Objects.requireNonNull(deathLocationService, "deathLocationService");
        this.rules = Objects.requireNonNull(rules, "rules");
        this.features = Objects.requireNonNull(features, "features");
        this.listDisplaySettings = Objects.requireNonNull(listDisplaySettings, "listDisplaySettings");
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // Console and command-block senders get the players-only message, because every handler
        // needs a Player for its UUID, location or world.
        if (!(sender instanceof Player player)) {
            localizationService.send(sender, "command.common.players-only");
            return true;
        }
        // aldanex.use is checked before any subcommand, so a player without it does not even get
        // the usage text; hasPermission sends the denial message itself.
        if (!hasPermission(player, "aldanex.use")) return true;
        if (args.length == 0) {
            sendUsage(player);
            return true;
        }

        // Matching is on the lower-cased first argument, so FIND and find both work. Every branch
        // returns true, which stops Bukkit from printing the command's generic usage string;
        // unknown subcommands show the permission-filtered usage instead. _listfind is not offered
        // in tab completion or in the usage text.
        return switch (args[0].toLowerCase()) {
            case "find" -> handleFind(player, args);
            case "_listfind" -> handleListFind(player, args);
            case "stop" -> handleStop(player);
            case "goto" -> handleGoto(player, args);
            case "death" -> handleDeath(player);
            case "list" -> handleList(player, args);
            case "create" -> handleCreate(player, args);
            case "remove" -> handleRemove(player, args);
            case "rename" -> handleRename(player, args);
            case "privacy" -> handlePrivacy(player, args);
            case "share" -> handleShare(player, args);
            case "info" -> handleInfo(player, args);
            default -> {
                sendUsage(player);
                yield true;
            }
        };
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        if (!(sender instanceof Player player)) {
            return List.of();
        }
        // For the first argument, find, list and info are always suggested, even though running
        // them needs aldanex.find, aldanex.list or aldanex.info; the others appear only with the
        // matching permission. Permissions are read with player.hasPermission directly rather than
        // hasPermission, so no denial message is sent while typing.
        if (args.length == 1) {
            List<String> subcommands = new ArrayList<>();
            subcommands.add("find");
            subcommands.add("list");
            subcommands.add("info");
            if (player.hasPermission("aldanex.find")) {
                subcommands.add("stop");
            }
            if (player.hasPermission("aldanex.goto")) {
                subcommands.add("goto");
            }
            if (player.hasPermission("aldanex.death")) {
                subcommands.add("death");
            }
            if (player.hasPermission("aldanex.create")) {
                subcommands.add("create");
            }
            if (player.hasPermission("aldanex.remove.own")) {
                subcommands.add("remove");
            }
            if (player.hasPermission("aldanex.rename.own")) {
                subcommands.add("rename");
            }
            if (player.hasPermission("aldanex.privacy.own")) {
                subcommands.add("privacy");
            }
            if (player.hasPermission("aldanex.share")) {
                subcommands.add("share");
            }
            return filterPrefix(subcommands, args[0]);
        }
        if (args.length == 2) {
            String sub = args[0].toLowerCase();
            // find needs aldanex.find and info needs aldanex.info; in both cases the suggestions
            // are the landmark names the player can access.
            if (sub.equals("find") || sub.equals("info")) {
                if (!player.hasPermission("aldanex.find") && !player.hasPermission("aldanex.info")) {
                    return List.of();
                }
                if (sub.equals("find") && !player.hasPermission("aldanex.find")) {
                    return List.of();
                }
                if (sub.equals("info") && !player.hasPermission("aldanex.info")) {
                    return List.of();
                }
                return filterPrefix(landmarkService.accessibleNames(player.getUniqueId()), args[1]);
            }
            // For goto, the second argument is x and gets the player's current block X as a single
            // fixed suggestion that ignores what was typed; the third argument gets block Z the
            // same way further below.
            if (sub.equals("goto")) {
                if (!player.hasPermission("aldanex.goto")) {
                    return List.of();
                }
                return List.of(Integer.toString(player.getLocation().getBlockX()));
            }
            // remove, rename and privacy suggest only ownNames, which matches the removeOwn,
            // renameOwn and updatePrivacyOwn calls; share suggests every accessible name.
            if (sub.equals("remove")) {
                if (!player.hasPermission("aldanex.remove.own")) {
                    return List.of();
                }
                return filterPrefix(landmarkService.ownNames(player.getUniqueId()), args[1]);
            }
            if (sub.equals("rename")) {
                if (!player.hasPermission("aldanex.rename.own")) {
                    return List.of();
                }
                return filterPrefix(landmarkService.ownNames(player.getUniqueId()), args[1]);
            }
            if (sub.equals("privacy")) {
                if (!player.hasPermission("aldanex.privacy.own")) {
                    return List.of();
                }
                return filterPrefix(landmarkService.ownNames(player.getUniqueId()), args[1]);
            }
            if (sub.equals("share")) {
                if (!player.hasPermission("aldanex.share")) {
                    return List.of();
                }
                return filterPrefix(landmarkService.accessibleNames(player.getUniqueId()), args[1]);
            }
            return List.of();
        }
        if (args.length == 3) {
            String sub = args[0].toLowerCase();
            if (sub.equals("privacy")) {
                if (!player.hasPermission("aldanex.privacy.own")) {
                    return List.of();
                }
                // Only the third position of privacy is completed with the visibility word,
                // although handlePrivacy reads the visibility from the last argument.
                return filterPrefix(List.of("public", "private"), args[2]);
            }
            if (sub.equals("share")) {
                if (!player.hasPermission("aldanex.share")) {
                    return List.of();
                }
                // Share targets are the names of players currently online, which matches the
                // online check in handleShare.
                return filterPrefix(Bukkit.getOnlinePlayers().stream()
                    .map(Player::getName)
                    .toList(), args[2]);
            }
            if (sub.equals("goto")) {
                if (!player.hasPermission("aldanex.goto")) {
                    return List.of();
                }
                return List.of(Integer.toString(player.getLocation().getBlockZ()));
            }
            return List.of();
        }
        return List.of();
    }

    private boolean handleFind(Player player, String[] args) {
        if (!hasPermission(player, "aldanex.find")) return true;
        if (args.length < 2) {
            localizationService.send(player, "command.path.find-usage");
            return true;
        }
        // Every argument after find is joined into the name, so multi-word names work. No
        // normalization or not-found check happens here; startNavigation receives the raw joined
        // text.
        String name = joinArgs(args, 1);
        navigationService.startNavigation(player, name);
        return true;
    }

    private boolean handleGoto(Player player, String[] args) {
        if (!hasPermission(player, "aldanex.goto")) return true;
        // Exactly two numbers are required, x then z, and y is never taken. A missing, extra or
        // unparsable argument gives the same invalid-coords message.
        if (args.length != 3) {
            localizationService.send(player, "path-goto-invalid-coords");
            return true;
        }

        double x;
        double z;
        try {
            x = Double.parseDouble(args[1]);
            z = Double.parseDouble(args[2]);
        } catch (NumberFormatException exception) {
            localizationService.send(player, "path-goto-invalid-coords");
            return true;
        }

        // Double.parseDouble accepts NaN, Infinity and exponents such as 1e9, so those inputs are
        // rejected here along with any value beyond WORLD_LIMIT on either axis.
        if (Double.isNaN(x) || Double.isNaN(z) || Double.isInfinite(x) || Double.isInfinite(z)
            || Math.abs(x) > WORLD_LIMIT || Math.abs(z) > WORLD_LIMIT) {
            localizationService.send(player, "path-goto-invalid-coords");
            return true;
        }

        // The label floors each axis: x=-12.7 and z=40.2 give "(-13, 40)", while navigation still
        // receives the unrounded doubles. The int cast cannot overflow within the ±30,000,000
        // limit.
        String displayName = "(" + (int) Math.floor(x) + ", " + (int) Math.floor(z) + ")";
        navigationService.startNavigationToCoordinates(player, x, z, displayName);
        return true;
    }

    private boolean handleDeath(Player player) {
        if (!hasPermission(player, "aldanex.death")) return true;
        // A stored location whose world is null is treated the same as having no stored location,
        // because navigation needs the world name.
        Optional<Location> deathLocation = deathLocationService.get(player.getUniqueId());
        if (deathLocation.isEmpty()) {
            localizationService.send(player, "path-death-no-location");
            return true;
        }
        Location location = deathLocation.get();
        if (location.getWorld() == null) {
            localizationService.send(player, "path-death-no-location");
            return true;
        }
        // The target label is localized for this player before navigation starts.
        String displayName = localizationService.get(player, "path-death-display-name");
        navigationService.startNavigationToDeath(
            player,
            location.getWorld().getName(),
            location.getX(),
            location.getY(),
            location.getZ(),
            displayName
        );
        return true;
    }

    /**
     * Takes a numeric landmark id instead of a name. A non-numeric id and an id that
     * findAccessibleById does not return both produce the same generic not-found message.
     */
    private boolean handleListFind(Player player, String[] args) {
        if (!hasPermission(player, "aldanex.find")) return true;
        if (args.length != 2) {
            localizationService.send(player, "command.path.find-usage");
            return true;
        }

        long landmarkId;
        try {
            landmarkId = Long.parseLong(args[1]);
        } catch (NumberFormatException exception) {
            localizationService.send(player, "landmark.not-found-generic");
            return true;
        }

        Optional<Landmark> landmark = landmarkService.findAccessibleById(player.getUniqueId(), landmarkId);
        if (landmark.isEmpty()) {
            localizationService.send(player, "landmark.not-found-generic");
            return true;
        }

        navigationService.startNavigation(player, landmark.get());
        return true;
    }

    private boolean handleStop(Player player) {
        // Stopping is gated by aldanex.find, the same permission that starts navigation, and not
        // by a separate stop permission.
        if (!hasPermission(player, "aldanex.find")) return true;
        navigationService.stopNavigation(player, NavigationStopReason.MANUAL, true);
        return true;
    }

    private boolean handleList(Player player, String[] args) {
        if (!hasPermission(player, "aldanex.list")) return true;
        // The page defaults to 1. A non-numeric page is rejected, but any integer, including zero
        // or a negative number, is passed straight to listAccessible.
        int page = 1;
        if (args.length >= 2) {
            try {
                page = Integer.parseInt(args[1]);
            } catch (NumberFormatException exception) {
                localizationService.send(player, "command.path.list-invalid-page");
                return true;
            }
        }

        LandmarkPage landmarks = landmarkService.listAccessible(player.getUniqueId(), page);
        // A page with no entries sends list.empty and no header.
        if (landmarks.entries().isEmpty()) {
            localizationService.send(player, "list.empty");
            return true;
        }

        // The header uses the page number and totals reported by the returned LandmarkPage, not
        // the parsed argument.
        localizationService.send(
            player,
            "command.path.list-header",
            Map.of(
                "page", Integer.toString(landmarks.page()),
                "pages", Integer.toString(landmarks.totalPages()),
                "count", Integer.toString(landmarks.totalEntries())
            )
        );
        // One renderer is built per listing, so the localized templates are fetched once instead
        // of for each entry; canNavigate is likewise read once and passed to each render call.
        LandmarkListEntryRenderer renderer = createListEntryRenderer(player);
        boolean canNavigate = player.hasPermission("aldanex.find");
        for (Landmark landmark : landmarks.entries()) {
            // The visibility label key is built from the lower-cased enum name, so PUBLIC gives
            // landmark.visibility.public.
            String visibilityLabel = localizationService.get(
                player,
                "landmark.visibility." + landmark.visibility().name().toLowerCase()
            );
            player.sendMessage(renderer.render(
                landmark,
                visibilityLabel,
                canNavigate
            ));
        }
        return true;
    }

    private boolean handleCreate(Player player, String[] args) {
        if (!hasPermission(player, "aldanex.create")) return true;
        if (args.length < 2) {
            localizationService.send(player, "command.path.create-usage");
            return true;
        }
        // The visibility always comes from rules and never from the arguments. Checks run in this
        // order: aldanex.create, then whether that default is PRIVATE while private landmarks are
        // disabled, then aldanex.create.public or aldanex.create.private for that visibility.
        LandmarkVisibility defaultVisibility = rules.commandDefaultVisibility();

        if (defaultVisibility == LandmarkVisibility.PRIVATE && !features.privateLandmarksEnabled()) {
            localizationService.send(player, "landmark.private-disabled");
            return true;
        }
        if (!hasCreateVisibilityPermission(player, defaultVisibility)) return true;

        // Everything after the name is joined and trimmed to form the description. More than 100
        // characters is rejected, and blank input leaves description null, so none is stored. For
        // /path create Farm big wheat, the name is Farm and the description comes from the
        // arguments from index 2 on.
        String description = null;
        if (args.length > 2) {
            String descriptionInput = PathCommandArguments.joinRange(args, 2, args.length).trim();
            if (descriptionInput.length() > 100) {
                localizationService.send(player, "landmark-description-too-long");
                return true;
            }
            if (!descriptionInput.isEmpty()) {
                description = descriptionInput;
            }
        }
        // The landmark is placed at the player's current world and block coordinates. The name is
        // only args[1] as typed, so it is a single word and is not passed through
        // normalizeForLookup; a rejected name comes back as VALIDATION_FAILED and is reported by
        // sendMutationMessage.
        LandmarkMutationResult result = landmarkService.createPlayerLandmark(
            player.getUniqueId(),
            player.getWorld().getName(),
            player.getLocation().getBlockX(),
            player.getLocation().getBlockY(),
            player.getLocation().getBlockZ(),
            args[1],
            defaultVisibility,
            description
        );
        sendMutationMessage(player, result, "command.path.create-success");
        return true;
    }

    private boolean handleRemove(Player player, String[] args) {
        if (!hasPermission(player, "aldanex.remove.own")) return true;
        if (args.length < 2) {
            localizationService.send(player, "command.path.remove-usage");
            return true;
        }
        // All words after remove form the name, which is normalized for lookup and passed to
        // removeOwn with the player's UUID.
        LandmarkMutationResult result = landmarkService.removeOwn(
            player.getUniqueId(),
            nameNormalizer.normalizeForLookup(joinArgs(args, 1))
        );
        sendMutationMessage(player, result, "command.path.remove-success");
        return true;
    }

    private boolean handleRename(Player player, String[] args) {
        if (!hasPermission(player, "aldanex.rename.own")) return true;
        if (args.length < 3) {
            localizationService.send(player, "command.path.rename-usage");
            return true;
        }
        // The old name is only args[1], so it must be one word. The new name is every argument
        // from index 2, joined and passed without lookup normalization. For example, /path rename
        // farm Wheat Farm asks for farm to be renamed to the two-word name.
        LandmarkMutationResult result = landmarkService.renameOwn(
            player.getUniqueId(),
            nameNormalizer.normalizeForLookup(args[1]),
            PathCommandArguments.joinRange(args, 2, args.length)
        );
        sendMutationMessage(player, result, "command.path.rename-success");
        return true;
    }

    private boolean handlePrivacy(Player player, String[] args) {
        if (!hasPermission(player, "aldanex.privacy.own")) return true;
        if (args.length < 3) {
            localizationService.send(player, "command.path.privacy-usage");
            return true;
        }
        // The visibility word is the last argument and the name is everything between privacy and
        // it, so /path privacy Old Mill private gives the name Old Mill and the target PRIVATE.
        // Any other word, in any letter case, shows the usage message.
        String visibilityArg = args[args.length - 1];
        LandmarkVisibility targetVisibility;
        if (visibilityArg.equalsIgnoreCase("public")) {
            targetVisibility = LandmarkVisibility.PUBLIC;
        } else if (visibilityArg.equalsIgnoreCase("private")) {
            targetVisibility = LandmarkVisibility.PRIVATE;
        } else {
            localizationService.send(player, "command.path.privacy-usage");
            return true;
        }
        // Changing visibility needs the same create.public or create.private permission as
        // creating a landmark. Unlike create, this permission is checked before the
        // private-disabled check, so a player without it sees the denial message first.
        if (!hasCreateVisibilityPermission(player, targetVisibility)) return true;
        if (targetVisibility == LandmarkVisibility.PRIVATE && !features.privateLandmarksEnabled()) {
            localizationService.send(player, "landmark.private-disabled");
            return true;
        }
        LandmarkMutationResult result = landmarkService.updatePrivacyOwn(
            player.getUniqueId(),
            nameNormalizer.normalizeForLookup(PathCommandArguments.joinRange(args, 1, args.length - 1)),
            targetVisibility
        );
        sendMutationMessage(player, result, "command.path.privacy-success");
        return true;
    }

    private boolean handleInfo(Player player, String[] args) {
        if (!hasPermission(player, "aldanex.info")) return true;
        if (args.length < 2) {
            localizationService.send(player, "command.path.info-usage");
            return true;
        }
        // The lookup uses the normalized name, but the not-found message echoes the joined name as
        // typed.
        Optional<Landmark> landmark = landmarkService.findAccessible(
            player.getUniqueId(),
            nameNormalizer.normalizeForLookup(PathCommandArguments.joinRange(args, 1, args.length))
        );
        if (landmark.isEmpty()) {
            localizationService.send(
                player,
                "landmark.not-found",
                Map.of("name", PathCommandArguments.joinRange(args, 1, args.length))
            );
            return true;
        }
        Landmark result = landmark.get();
        localizationService.send(
            player,
            "command.path.info-header",
            Map.of("name", result.originalName())
        );
        localizationService.send(
            player,
            "command.path.info-line",
            Map.of(
                "label", localizationService.get(player, "command.path.info-label.visibility"),
                "value", localizationService.get(
                    player,
                    "landmark.visibility." + result.visibility().name().toLowerCase()
                )
            )
        );
        localizationService.send(
            player,
            "command.path.info-line",
            Map.of("label", localizationService.get(player, "command.path.info-label.world"), "value", result.worldName())
        );
        // Coordinates are floored before the int cast, so x = -0.5 is shown as -1 and not 0.
        localizationService.send(
            player,
            "command.path.info-line",
            Map.of("label", localizationService.get(player, "command.path.info-label.x"), "value", Integer.toString((int) Math.floor(result.x())))
        );
        localizationService.send(
            player,
            "command.path.info-line",
            Map.of("label", localizationService.get(player, "command.path.info-label.y"), "value", Integer.toString((int) Math.floor(result.y())))
        );
        localizationService.send(
            player,
            "command.path.info-line",
            Map.of("label", localizationService.get(player, "command.path.info-label.z"), "value", Integer.toString((int) Math.floor(result.z())))
        );
        // The description line is sent only when the landmark has a description; create stores
        // null for a blank one.
        if (result.description() != null) {
            localizationService.send(
                player,
                "command.path.info-line",
                Map.of("label", localizationService.get(player, "landmark-info-description"), "value", result.description())
            );
        }
        return true;
    }

    private boolean handleShare(Player player, String[] args) {
        if (!hasPermission(player, "aldanex.share")) return true;
        if (args.length < 3) {
            localizationService.send(player, "command.path.usage");
            return true;
        }

        // The target is the last argument and the landmark name is everything between share and
        // it, as in privacy. Checks run in order: target online by exact name, target not the
        // sender, then landmark accessible to the sender.
        String rawTargetName = args[args.length - 1];
        String rawLandmarkName = PathCommandArguments.joinRange(args, 1, args.length - 1);
        String lookupName = nameNormalizer.normalizeForLookup(rawLandmarkName);

        Player target = Bukkit.getPlayerExact(rawTargetName);
        // getPlayerExact matches only the full name; an offline name and an unknown name both get
        // the offline message, which shows the name as typed.
        if (target == null || !target.isOnline()) {
            localizationService.send(player, "path-share-target-offline", Map.of("player", rawTargetName));
            return true;
        }

        if (target.getUniqueId().equals(player.getUniqueId())) {
            localizationService.send(player, "path-share-sender-is-target");
            return true;
        }

        Optional<Landmark> accessibleLandmark = landmarkService.findAccessible(player.getUniqueId(), lookupName);
        // When the sender cannot access the name, inspect separates two cases: a private landmark
        // owned by someone else gets a no-permission message, and no match at all gets the generic
        // not-found message.
        if (accessibleLandmark.isEmpty()) {
            boolean foreignPrivateExists = landmarkService.inspect(lookupName).stream()
                .anyMatch(landmark -> landmark.visibility() == LandmarkVisibility.PRIVATE
                    && !landmark.ownerUuid().equals(player.getUniqueId()));
            if (foreignPrivateExists) {
                localizationService.send(player, "path-share-no-permission", Map.of("name", rawLandmarkName));
                return true;
            }
            localizationService.send(player, "landmark.not-found-generic");
            return true;
        }

        Landmark landmark = accessibleLandmark.get();
        // The received message is localized for the target, not the sender, and is followed by the
        // landmark's original name in aqua. Clicking the name runs /path find with it as the
        // target, so the target still needs aldanex.use and aldanex.find for it to work.
        Component targetMessage = localizationService.component(
            target,
            "path-share-received",
            Map.of("sender", player.getName())
        );
        Component landmarkName = Component.text(landmark.originalName(), NamedTextColor.AQUA)
            .clickEvent(ClickEvent.runCommand("/path find " + landmark.originalName()));
        target.sendMessage(targetMessage.append(Component.space()).append(landmarkName));

        // The sender's confirmation uses the target's current name from the Player object.
        localizationService.send(
            player,
            "path-share-sent",
            Map.of("name", landmark.originalName(), "player", target.getName())
        );
        return true;
    }

    /**
     * Statuses are tested in the order VALIDATION_FAILED, NOT_FOUND, MARKER_OCCUPIED. Any other
     * status sends successKey, but only when the result carries a landmark; otherwise nothing is
     * sent.
     */
    private void sendMutationMessage(Player player, LandmarkMutationResult result, String successKey) {
        if (result.status() == LandmarkMutationStatus.VALIDATION_FAILED) {
            // A VALIDATION_FAILED result must carry its validation detail, and orElseThrow throws
            // NoSuchElementException if it does not. The message key comes from the validation
            // status, every limit placeholder is filled whichever check failed, and term is empty
            // when no term matched.
            LandmarkValidationResult validation = result.validation().orElseThrow();
            localizationService.send(
                player,
                validationKey(validation.status()),
                Map.of(
                    "term", validation.matchedTerm().orElse(""),
                    "min", Integer.toString(rules.minLength()),
                    "max", Integer.toString(rules.maxLength()),
                    "maxWords", Integer.toString(rules.maxWords()),
                    "maxWordLength", Integer.toString(rules.maxWordLength())
                )
            );
            return;
        }
        if (result.status() == LandmarkMutationStatus.NOT_FOUND) {
            localizationService.send(player, "landmark.not-found-generic");
            return;
        }
        if (result.status() == LandmarkMutationStatus.MARKER_OCCUPIED) {
            localizationService.send(player, "landmark.marker-occupied");
            return;
        }
        // The success message shows the name and visibility of the landmark returned by the
        // service, so after a privacy change it shows the new visibility.
        Landmark landmark = result.landmark().orElse(null);
        if (landmark != null) {
            String visibilityLabel = localizationService.get(
                player,
                "landmark.visibility." + landmark.visibility().name().toLowerCase()
            );
            localizationService.send(
                player,
                successKey,
                Map.of(
                    "name", landmark.originalName(),
                    "visibility", visibilityLabel
                )
            );
        }
    }

    /**
     * Any visibility other than PUBLIC maps to aldanex.create.private. Because it goes through
     * hasPermission, the denial message is sent on failure and callers only return.
     */
    private boolean hasCreateVisibilityPermission(Player player, LandmarkVisibility visibility) {
        String key = visibility == LandmarkVisibility.PUBLIC ? "aldanex.create.public" : "aldanex.create.private";
        return hasPermission(player, key);
    }

    /**
     * On failure this sends the no-permission message, so handlers return true without a message
     * of their own. Tab completion does not call it, so typing sends no messages.
     */
    private boolean hasPermission(Player player, String key) {
        if (player.hasPermission(key)) {
            return true;
        }
        localizationService.send(player, "command.common.no-permission");
        return false;
    }

    /**
     * Joins the arguments from fromIndex through the last one.
     */
    private String joinArgs(String[] args, int fromIndex) {
        return PathCommandArguments.joinRange(args, fromIndex, args.length);
    }

    /**
     * Case-insensitive prefix match that keeps the original order and letter case: Spawn, shop and
     * Farm with the prefix S give Spawn and shop, and an empty prefix keeps every value. The
     * result is always a new mutable list.
     */
    private List<String> filterPrefix(List<String> values, String prefix) {
        String lower = prefix.toLowerCase();
        List<String> matches = new ArrayList<>();
        for (String value : values) {
            if (value.toLowerCase().startsWith(lower)) {
                matches.add(value);
            }
        }
        return matches;
    }

    private String validationKey(LandmarkValidationStatus status) {
        return status.messageKey();
    }

    /**
     * Builds three sections from the commands the player has permission for. appendUsageSection
     * leaves out any section with no commands, and the title is always sent.
     */
    private void sendUsage(Player player) {
        List<String> navigationCommands = new ArrayList<>();
        if (player.hasPermission("aldanex.find")) {
            navigationCommands.add("/path find [name]");
            navigationCommands.add("/path stop");
        }
        if (player.hasPermission("aldanex.goto")) {
            navigationCommands.add("/path goto [x] [z]");
        }
        if (player.hasPermission("aldanex.death")) {
            navigationCommands.add("/path death");
        }
        List<String> landmarkCommands = new ArrayList<>();
        if (player.hasPermission("aldanex.list")) {
            landmarkCommands.add("/path list [page]");
        }
        if (player.hasPermission("aldanex.info")) {
            landmarkCommands.add("/path info [name]");
        }
        if (player.hasPermission("aldanex.create")) {
            landmarkCommands.add("/path create [name] [description]");
        }
        if (player.hasPermission("aldanex.remove.own")) {
            landmarkCommands.add("/path remove [name]");
        }
        List<String> managementCommands = new ArrayList<>();
        if (player.hasPermission("aldanex.rename.own")) {
            managementCommands.add("/path rename [old] [new]");
        }
        if (player.hasPermission("aldanex.privacy.own")) {
            managementCommands.add("/path privacy [name] [public|private]");
        }
        if (player.hasPermission("aldanex.share")) {
            managementCommands.add("/path share [name] [player]");
        }
        Component message = localizationService.component(player, "command.path.usage-title", Map.of(), true);
        message = appendUsageSection(player, message, "command.path.usage-navigation", navigationCommands);
        message = appendUsageSection(player, message, "command.path.usage-landmarks", landmarkCommands);
        message = appendUsageSection(player, message, "command.path.usage-management", managementCommands);
        player.sendMessage(message);
    }

    private Component appendUsageSection(
        Player player,
        Component message,
        String sectionKey,
        List<String> commands
    ) {
        // An empty section adds nothing; otherwise a newline, the localized section label, a space
        // and the formatted commands are appended.
        if (commands.isEmpty()) {
            return message;
        }
        return message.append(Component.newline())
            .append(localizationService.component(player, sectionKey, Map.of(), false))
            .append(Component.space())
            .append(formatUsageCommands(commands));
    }

    /**
     * Commands are gold and separated by a gray comma with no separator before the first, so find
     * and stop become "/path find [name], /path stop".
     */
    private Component formatUsageCommands(List<String> commands) {
        Component line = Component.empty();
        for (int index = 0; index < commands.size(); index++) {
            if (index > 0) {
                line = line.append(Component.text(", ", NamedTextColor.GRAY));
            }
            line = line.append(Component.text(commands.get(index), NamedTextColor.GOLD));
        }
        return line;
    }

    /**
     * Resolves every list template in the player's language once. The description line uses a
     * fixed template with {label} and {description} placeholders instead of a message key, while
     * its label is localized. Owner names come from resolveOwnerName.
     */
    private LandmarkListEntryRenderer createListEntryRenderer(Player player) {
        return new LandmarkListEntryRenderer(
            listDisplaySettings,
            new LandmarkListEntryRenderer.Messages(
                localizationService.get(player, "command.path.list-entry"),
                localizationService.get(player, "command.path.list-hover.header"),
                localizationService.get(player, "command.path.list-hover.owner"),
                localizationService.get(player, "command.path.list-hover.visibility"),
                localizationService.get(player, "command.path.list-hover.world"),
                "<gray>{label}:</gray> <white>{description}</white>",
                localizationService.get(player, "landmark-info-description"),
                localizationService.get(player, "command.path.list-hover.coordinates"),
                localizationService.get(player, "command.path.list-hover.click")
            ),
            this::resolveOwnerName
        );
    }

    /**
     * Falls back to the UUID string when the server has no name for that owner or the name is
     * blank, so the list always shows something for the owner.
     */
    private String resolveOwnerName(UUID ownerUuid) {
        OfflinePlayer ownerPlayer = Bukkit.getOfflinePlayer(ownerUuid);
        String ownerName = ownerPlayer.getName();
        if (ownerName == null || ownerName.isBlank()) {
            return ownerUuid.toString();
        }
        return ownerName;
    }
}
