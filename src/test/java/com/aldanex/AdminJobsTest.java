/*
 * Drives the admin features through the shared test base: a configuration reload that keeps the
 * old settings when the new ones are invalid, the asynchronous update check against a local HTTP
 * server, locale and chat-prefix switching, and landmark storage across a restart. Settings change
 * through configure, a plain text replace in config.yml followed by /pathadmin reload, so each
 * search string must match the file's current text; if it does not match, the file is left as it
 * was and the reload reapplies the old values.
 */
package com.aldanex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.aldanex.stubs.server.StandInPlayer;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.jupiter.api.Test;

/** Jobs 16, 17, 20 and 21: reload, update check, languages and storage. */
class AdminJobsTest extends StandInServerTest {

    @Test
    void reloadAppliesTheNewConfigurationOrKeepsTheOldOne() throws Exception {
        // Steve joins without operator rights, so /pathadmin is refused; the reload then lowers
        // max-words from 2 to 1, which renaming Home to the two-word Big Home must hit.
        StandInPlayer steve = join("Steve");
        assertEquals("[AldaNex] You do not have permission to do that.", say(steve, "/pathadmin reload"));
        assertEquals("[AldaNex] AldaNex configuration reloaded.", configure("max-words: 2", "max-words: 1"));
        say(steve, "/path create Home");
        assertEquals("[AldaNex] The name can have at most 1 words.", say(steve, "/path rename Home Big Home"));

        // A minimum length of 0 makes the name bounds invalid, so the whole reload is rejected and
        // the max-words of 1 from the earlier reload must still apply afterwards.
        assertTrue(configure("min-length: 3", "min-length: 0").contains("Reload failed: the previous configuration stays active."));
        // The console reply is only the short failure line; the reason goes to the server log,
        // collected in output.
        assertTrue(output.contains("[AldaNex] Reload failed: Invalid landmark name length bounds."));
        assertEquals("[AldaNex] The name can have at most 1 words.", say(steve, "/path rename Home Big Home"));
    }

    @Test
    void updateCheckReportsTheLatestReleaseAndTellsAdminsOnJoin() throws Exception {
        // The handler reads this reference on every request, so setting it to an empty string
        // later turns the next answer into a 404.
        AtomicReference<String> answer = new AtomicReference<>("{\"tag_name\":\"v9.9.9\",\"html_url\":\"https://example.test/v9.9.9\"}");
        // Port 0 lets the system pick a free port, which is read back through getAddress for the
        // property below.
        HttpServer releases = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        releases.createContext("/repos/example-owner/AldaNex/releases/latest", exchange -> {
            byte[] body = answer.get().getBytes(StandardCharsets.UTF_8);
            // A length of -1 sends the 404 with no body, and writing the empty array after it adds
            // nothing.
            exchange.sendResponseHeaders(body.length == 0 ? 404 : 200, body.length == 0 ? -1 : body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        releases.start();
        // Points the plugin's release lookup at the local server; the old value is kept so the
        // finally block can put it back.
        String previous = System.setProperty("aldanex.github-api-url", "http://localhost:" + releases.getAddress().getPort());
        try {
            // Replacing an empty string changes nothing in the file; the reload only serves to
            // start a new update check.
            configure("", "");
            assertEquals("[AldaNex] An update is available: v9.9.9 (running 1.0.0). https://example.test/v9.9.9",
                    awaitUpdates("available"));
            StandInPlayer admin = server.join("Admin", true);
            assertEquals(List.of("[AldaNex] AldaNex v9.9.9 is available (running 1.0.0): https://example.test/v9.9.9"),
                    admin.messages());
            server.quit(admin);
            assertEquals(List.of(), server.join("Admin", true).messages());
            assertEquals(List.of(), join("Steve").messages());
            assertEquals("[AldaNex] You do not have permission to do that.", say(server.player("Steve"), "/pathadmin updates"));

            answer.set("");
            configure("", "");
            assertEquals("[AldaNex] The update check failed: GitHub answered HTTP 404", awaitUpdates("failed"));
        } finally {
            System.setProperty("aldanex.github-api-url", previous);
            releases.stop(0);
        }
    }

    /**
     * Polls the console status up to 100 times, 50 ms apart, giving the background check about 5
     * seconds before the test fails.
     */
    private String awaitUpdates(String expected) throws InterruptedException {
        for (int attempt = 0; attempt < 100; attempt++) {
            String status = say(server.console(), "/pathadmin updates");
            if (status.contains(expected)) {
                return status;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("No '" + expected + "' update status");
    }

    @Test
    void messagesFollowTheLocaleAndPrefixSetting() throws Exception {
        StandInPlayer steve = join("Steve");
        // Each call must search for the locale the previous call wrote, so the second one looks
        // for ru, not en.
        configure("locale: en", "locale: ru");
        assertEquals("[AldaNex] Меток пока нет.", say(steve, "/path list"));
        configure("locale: ru", "locale: uk");
        assertEquals("[AldaNex] Міток поки немає.", say(steve, "/path list"));
        // With the prefix off, the reply loses its [AldaNex] tag.
        configure("chat-prefix-enabled: true", "chat-prefix-enabled: false");
        assertEquals("Ви зараз нікуди не прямуєте.", say(steve, "/path stop"));
    }

    @Test
    void landmarksSurviveARestartAndMysqlFallsBackToSqlite() throws Exception {
        say(join("Steve"), "/path create Home");
        // Asking for mysql only logs a fallback, so the landmark saved before must still be read
        // from SQLite after the restart.
        configure("type: sqlite", "type: mysql");
        assertTrue(output.contains("[AldaNex] MySQL storage is not yet implemented. Falling back to SQLite."));
        restart();
        assertTrue(say(join("Steve"), "/path list").contains("- Home (private, world)"));
    }
}
