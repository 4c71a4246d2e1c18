/*
 * Exercises the landmark commands end to end: startup files and shutdown, grouped help, create
 * with every name check, paged list with hover details, info, remove, rename, privacy, share, tab
 * completion, landmark signs, and the admin remove and inspect commands. Each test runs on a fresh
 * temporary data folder, joins non-operators with join and operators with server.join(name, true),
 * and reads replies through say, which returns only the lines the command produced. Players are
 * moved with moveTo before most creates, because a block can hold only one landmark.
 */
package com.aldanex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.aldanex.stubs.server.StandInPlayer;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.SignChangeEvent;
import org.junit.jupiter.api.Test;

/** Jobs 1-5, 10-15, 18 and 19 of the plugin, driven as players and admins drive them. */
class LandmarkJobsTest extends StandInServerTest {

    @Test
    void startWritesTheDataFolderAndStopDisablesThePlugin() {
        Path data = folder.resolve("plugins/AldaNex");
        // The three language files, the two YAML settings files and the SQLite database file must
        // all exist right after startup.
        for (String file : List.of("config.yml", "blocked-words.yml", "lang/en.yml", "lang/ru.yml", "lang/ua.yml", "aldanex.db")) {
            assertTrue(Files.isRegularFile(data.resolve(file)), file);
        }
        // The metrics library writes its own settings under plugins/bStats.
        assertTrue(Files.isRegularFile(folder.resolve("plugins/bStats/config.yml")));
        StandInPlayer steve = join("Steve");
        assertTrue(say(steve, "/path").contains("AldaNex commands"));
        assertTrue(say(server.console(), "/pathadmin").contains("Usage: /pathadmin"));

        // Once the server stops, the plugin is disabled and a command gets no reply at all, so say
        // returns an empty string.
        server.stop();
        assertFalse(plugin.isEnabled());
        assertEquals("", say(steve, "/path list"));
    }

    @Test
    void helpGroupsTheCommandsThePlayerMayUse() {
        StandInPlayer steve = join("Steve");
        // Revoking aldanex.share must drop /path share from the help, so help lists only commands
        // the sender may use.
        steve.setPermission("aldanex.share", false);
        // An unknown subcommand answers with the grouped help.
        String usage = say(steve, "/path nonsense");
        assertTrue(usage.contains("Navigation: /path find [name], /path stop, /path goto [x] [z], /path death"), usage);
        assertTrue(usage.contains("Landmarks: /path list [page], /path info [name]"), usage);
        assertTrue(usage.contains("Management: /path rename [old] [new], /path privacy [name] [public|private]"), usage);
        assertFalse(usage.contains("/path share"), usage);
        // /path is for players only; the console gets a refusal instead of help.
        assertEquals("[AldaNex] Only players can use this command.", say(server.console(), "/path"));
    }

    @Test
    void createSavesAtThePlayersBlockOrNamesTheRefusal() throws Exception {
        StandInPlayer steve = join("Steve");
        // Block coordinates round down, so z -3.2 lands in block -4, which info reports later as
        // Z: -4.
        moveTo(steve, 10.7, -3.2, 0F);
        assertEquals("[AldaNex] Landmark Home created (private).", say(steve, "/path create Home By the lake"));
        assertEquals("[AldaNex] A landmark is already registered at this block.", say(steve, "/path create Other"));

        // LinkedHashMap keeps the checks in the listed order; each runs one block further along x,
        // so the already-registered-at-this-block refusal cannot answer in place of the name
        // check.
        Map<String, String> refusals = new LinkedHashMap<>();
        // The double space leaves an empty name in front of Home, which the empty-name check
        // reports.
        refusals.put("/path create  Home", "The name cannot be empty.");
        refusals.put("/path create Ho", "at least 3 characters");
        // 33 letters in one word hit the 32-character total limit, which must be reported before
        // the 16-character word limit.
        refusals.put("/path create " + "a".repeat(33), "at most 32 characters");
        // Seventeen letters in a single word, one over the per-word limit.
        refusals.put("/path create Abcdefghijklmnopq", "Each word of the name can be at most 16 characters");
        refusals.put("/path create Hey!", "contains characters that are not allowed");
        // The reply names spawn in lower case without the underscore, so the reserved-name check
        // compares a normalized form.
        refusals.put("/path create Spawn_", "The name spawn is reserved.");
        refusals.put("/path create Admin", "The name admin is not allowed.");
        // A blocked word is found inside a longer word, not only as a whole word.
        refusals.put("/path create Myshitplace", "contains the blocked word shit");
        // Duplicate names are compared without case, so HOME collides with Home.
        refusals.put("/path create HOME", "You already have a private landmark with this name.");
        refusals.put("/path create Far " + "d".repeat(101), "The description can be at most 100 characters long.");
        int x = 100;
        for (Map.Entry<String, String> refusal : refusals.entrySet()) {
            moveTo(steve, x++, 0, 0F);
            assertTrue(say(steve, refusal.getKey()).contains(refusal.getValue()), refusal.getKey());
        }
        assertTrue(say(steve, "/path info Home").contains("Z: -4"));

        // Without the private-create permission the default private create is refused; after
        // private landmarks are disabled the reply changes to the server-wide message although the
        // permission is still missing, so the feature switch is checked first.
        steve.setPermission("aldanex.create.private", false);
        assertEquals("[AldaNex] You do not have permission to do that.", say(steve, "/path create Garden"));
        configure("private-landmarks-enabled: true", "private-landmarks-enabled: false");
        assertEquals("[AldaNex] Private landmarks are disabled on this server.", say(steve, "/path create Garden"));
    }

    @Test
    void listShowsPublicAndOwnPrivateLandmarksWithDetailsAndPages() throws Exception {
        StandInPlayer steve = join("Steve");
        StandInPlayer alex = join("Alex");
        assertEquals("[AldaNex] There are no landmarks yet.", say(steve, "/path list"));
        say(steve, "/path create Home");
        moveTo(steve, 20, 0, 0F);
        say(steve, "/path create Mine");
        say(steve, "/path privacy Mine public");
        moveTo(alex, 40, 0, 0F);
        say(alex, "/path create Cave");
        moveTo(alex, 60, 0, 0F);
        say(alex, "/path create Bay Sandy beach");
        say(alex, "/path privacy Bay public");
        // Page size 2 over the 3 landmarks Steve may see gives 2 pages; Alex's private Cave is not
        // counted.
        configure("page-size: 10", "page-size: 2");

        String first = say(steve, "/path list");
        // Bay comes first and Home follows, then Mine on page 2, consistent with sorting by name.
        assertTrue(first.startsWith("[AldaNex] Landmarks (page 1 of 2, 3 in all)\n- Bay (public, world)\n"), first);
        // Each entry carries a click action that runs the internal _listfind subcommand.
        assertTrue(first.contains("  click: /path _listfind "), first);
        assertTrue(first.contains("  hover: Bay\n         Owner: Alex\n         Visibility: public\n         World: world\n"
                + "         Description: Sandy beach\n         Coordinates: 60, 64, 0\n         Click to navigate here"), first);
        assertTrue(first.contains("- Home (private, world)"), first);
        // Page 7 is past the end and is shown as the last page, 2.
        String last = say(steve, "/path list 7");
        assertTrue(last.startsWith("[AldaNex] Landmarks (page 2 of 2, 3 in all)\n- Mine (public, world)"), last);
        assertFalse(last.contains("Cave"), last);
        assertEquals("[AldaNex] The page must be a whole number.", say(steve, "/path list two"));
    }

    @Test
    void infoShowsTheLandmarksDetails() {
        StandInPlayer steve = join("Steve");
        // x -5.5 rounds down to block -6; the lookup that follows uses lower-case home and still
        // finds the landmark.
        moveTo(steve, -5.5, 12, 0F);
        say(steve, "/path create Home Under the oak");
        assertEquals("""
                [AldaNex] Landmark Home
                [AldaNex] Visibility: private
                [AldaNex] World: world
                [AldaNex] X: -6
                [AldaNex] Y: 64
                [AldaNex] Z: 12
                [AldaNex] Description: Under the oak""", say(steve, "/path info home"));
        assertEquals("[AldaNex] Landmark Nowhere was not found.", say(steve, "/path info Nowhere"));
        // Alex cannot see Steve's private landmark, so it is reported as not found rather than
        // forbidden.
        assertEquals("[AldaNex] Landmark Home was not found.", say(join("Alex"), "/path info Home"));
    }

    @Test
    void removeDeletesOnlyTheOwnersLandmark() {
        StandInPlayer steve = join("Steve");
        say(steve, "/path create Home");
        say(steve, "/path privacy Home public");
        // Alex sees the public Home yet gets not found, since remove matches only the sender's own
        // landmarks.
        assertEquals("[AldaNex] Landmark not found.", say(join("Alex"), "/path remove Home"));
        assertEquals("[AldaNex] Landmark Home removed.", say(steve, "/path remove home"));
        assertEquals("[AldaNex] Landmark not found.", say(steve, "/path remove Home"));
        assertEquals("[AldaNex] There are no landmarks yet.", say(steve, "/path list"));
    }

    @Test
    void renameValidatesTheNewNameAsCreateDoes() {
        StandInPlayer steve = join("Steve");
        say(steve, "/path create Home");
        moveTo(steve, 30, 0, 0F);
        say(steve, "/path create Barn");
        // Home Sweet Place has three words against the default limit of two.
        assertEquals("[AldaNex] The name can have at most 2 words.", say(steve, "/path rename Home Home Sweet Place"));
        // The duplicate check ignores case, so barn collides with Barn.
        assertEquals("[AldaNex] You already have a private landmark with this name.", say(steve, "/path rename Home barn"));
        assertEquals("[AldaNex] Landmark renamed to Sweet Home.", say(steve, "/path rename Home Sweet Home"));
        assertTrue(say(steve, "/path info Sweet Home").startsWith("[AldaNex] Landmark Sweet Home"));
        assertEquals("[AldaNex] Landmark not found.", say(join("Alex"), "/path rename Barn Shed"));
    }

    @Test
    void privacyChangesVisibilityUnlessTheNameIsTaken() {
        StandInPlayer steve = join("Steve");
        StandInPlayer alex = join("Alex");
        say(steve, "/path create Base");
        moveTo(alex, 50, 0, 0F);
        say(alex, "/path create Base");
        // Both players could create a private Base, so private names only clash per owner; once
        // Alex's Base is public, Steve cannot publish his, because public names must be unique.
        assertEquals("[AldaNex] Landmark Base is now public.", say(alex, "/path privacy Base public"));
        assertEquals("[AldaNex] A public landmark with this name already exists.", say(steve, "/path privacy Base public"));
        // Any value other than public or private gets the usage line.
        assertTrue(say(steve, "/path privacy Base hidden").contains("Usage: /path privacy"));
        assertEquals("[AldaNex] Landmark Base is now private.", say(alex, "/path privacy Base private"));
    }

    @Test
    void shareSendsAClickableLandmarkToAnOnlinePlayer() {
        StandInPlayer steve = join("Steve");
        StandInPlayer alex = join("Alex");
        say(steve, "/path create Home");
        // The recipient's message carries a click action that runs /path find for the shared
        // landmark.
        assertEquals("[AldaNex] Shared Home with Alex.", say(steve, "/path share home Alex"));
        assertEquals("[AldaNex] Steve shared a landmark with you: Home\n  click: /path find Home",
                alex.messages().getLast());
        assertEquals("[AldaNex] Bob is not online.", say(steve, "/path share Home Bob"));
        assertEquals("[AldaNex] You cannot share a landmark with yourself.", say(steve, "/path share Home Steve"));
        // Alex finds Steve's private Home but is told it belongs to someone else, a different
        // answer from the not found that an unknown name gets.
        assertEquals("[AldaNex] Home is someone else's private landmark.", say(alex, "/path share Home Steve"));
        assertEquals("[AldaNex] Landmark not found.", say(alex, "/path share Nowhere Steve"));
    }

    @Test
    void tabCompletesSubcommandsNamesPlayersAndCoordinates() {
        StandInPlayer steve = join("Steve");
        join("Alex");
        say(steve, "/path create Home");
        moveTo(steve, 12.5, -7.5, 0F);
        steve.setPermission("aldanex.share", false);
        // Without aldanex.share the share subcommand is missing from the completions, and the rest
        // keep this fixed order.
        assertEquals(List.of("find", "list", "info", "stop", "goto", "death", "create", "remove", "rename", "privacy"),
                server.tabComplete(steve, "/path "));
        assertEquals(List.of("Home"), server.tabComplete(steve, "/path find h"));
        // Coordinates complete to the player's block: 12.5 rounds down to 12 and -7.5 to -8.
        assertEquals(List.of("12"), server.tabComplete(steve, "/path goto "));
        assertEquals(List.of("-8"), server.tabComplete(steve, "/path goto 12 "));
        assertEquals(List.of("private"), server.tabComplete(steve, "/path privacy Home pr"));
        steve.setPermission("aldanex.share", true);
        assertEquals(List.of("Alex"), server.tabComplete(steve, "/path share Home A"));
        assertEquals(List.of(), server.tabComplete(steve, "/pathadmin "));
        // Only an operator is offered the admin subcommands; a normal player gets an empty list.
        assertEquals(List.of("reload", "remove", "inspect", "updates"), server.tabComplete(server.join("Op", true), "/pathadmin "));
    }

    @Test
    void signsRegisterAndRemovePublicLandmarks() {
        StandInPlayer steve = join("Steve");
        // A sign whose first line is the header registers a public landmark under the name on the
        // second line.
        assertTrue(server.placeSign(steve, 5, 70, 5, List.of("[Landmark]", "Fountain")));
        assertEquals("[AldaNex] Landmark Fountain registered from the sign.", steve.messages().getLast());
        assertTrue(say(join("Alex"), "/path info Fountain").contains("Visibility: public"));

        // The header is matched without case: [landmark] is read as a landmark sign and the
        // reserved name Hub makes the sign placement fail.
        assertFalse(server.placeSign(steve, 6, 70, 5, List.of("[landmark]", "Hub")));
        assertEquals("[AldaNex] The name hub is reserved.", steve.messages().getLast());
        // A sign without the header is left to place normally, and the reserved name is never
        // checked.
        assertTrue(server.placeSign(steve, 7, 70, 5, List.of("Just a sign", "Hub")));

        // Breaking the sign block also removes its landmark.
        assertTrue(server.breakBlock(steve, 5, 70, 5));
        assertEquals("[AldaNex] Landmark Fountain removed with its sign.", steve.messages().getLast());
        assertEquals("[AldaNex] There are no landmarks yet.", say(steve, "/path list"));

        assertTrue(server.placeSign(steve, 5, 70, 5, List.of("[Landmark]", "Fountain")));
        // GuardedArea cancels at LOWEST priority, before the plugin's handlers; the plugin must
        // then neither register Tower, remove Fountain nor send any message.
        server.registerEvents(new GuardedArea(), plugin);
        int received = steve.messages().size();
        assertFalse(server.placeSign(steve, 8, 70, 5, List.of("[Landmark]", "Tower")));
        assertFalse(server.breakBlock(steve, 5, 70, 5));
        assertEquals(received, steve.messages().size());
        assertTrue(say(steve, "/path list").startsWith("[AldaNex] Landmarks (page 1 of 1, 1 in all)\n- Fountain"));
    }

    /** A protection plugin's listener: it cancels every sign edit and block break before other handlers run. */
    public static final class GuardedArea implements Listener {
        @EventHandler(priority = EventPriority.LOWEST)
        public void onSignChange(SignChangeEvent event) {
            event.setCancelled(true);
        }

        @EventHandler(priority = EventPriority.LOWEST)
        public void onBlockBreak(BlockBreakEvent event) {
            event.setCancelled(true);
        }
    }

    @Test
    void adminRemovesTheOnlyLandmarkOfThatName() {
        StandInPlayer steve = join("Steve");
        StandInPlayer alex = join("Alex");
        // Camp exists for both players, so the admin remove must refuse and point to inspect,
        // while the unique Tower is removed by a lower-case name.
        say(steve, "/path create Camp");
        moveTo(alex, 20, 0, 0F);
        say(alex, "/path create Camp");
        moveTo(alex, 40, 0, 0F);
        say(alex, "/path create Tower");
        assertEquals("[AldaNex] You do not have permission to do that.", say(alex, "/pathadmin remove Tower"));
        assertEquals("[AldaNex] Several landmarks have that name; see /pathadmin inspect [name].",
                say(server.console(), "/pathadmin remove camp"));
        assertEquals("[AldaNex] Landmark Tower removed.", say(server.console(), "/pathadmin remove tower"));
        assertEquals("[AldaNex] Landmark not found.", say(server.console(), "/pathadmin remove Tower"));
    }

    @Test
    void adminInspectListsEveryLandmarkOfThatName() {
        StandInPlayer steve = join("Steve");
        StandInPlayer alex = join("Alex");
        say(steve, "/path create Camp");
        // Alex's Camp is built in the nether, so inspect must show each landmark's own world along
        // with its owner's UUID and visibility.
        server.teleport(alex, "world_nether", 0, 64, 0, 0F);
        say(alex, "/path create Camp");
        say(alex, "/path privacy Camp public");
        assertEquals("[AldaNex] Landmarks named camp:\n"
                + "[AldaNex] - Camp (private), owner " + steve.getUniqueId() + ", world world\n"
                + "[AldaNex] - Camp (public), owner " + alex.getUniqueId() + ", world world_nether",
                say(server.console(), "/pathadmin inspect Camp"));
        assertEquals("[AldaNex] Landmark not found.", say(server.console(), "/pathadmin inspect Nowhere"));
    }
}
