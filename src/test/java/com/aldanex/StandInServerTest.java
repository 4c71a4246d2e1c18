package com.aldanex;

import com.aldanex.bootstrap.AldaNexPlugin;
import com.aldanex.stubs.server.StandInPlayer;
import com.aldanex.stubs.server.StandInSender;
import com.aldanex.stubs.server.StandInServer;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.io.TempDir;

/** Starts the Paper stand-in on a temporary folder with AldaNex loaded from the test class path. */
abstract class StandInServerTest {

    @TempDir
    Path folder;

    /**
     * Server output can be written from threads other than the test's, such as the update check.
     */
    final List<String> output = new CopyOnWriteArrayList<>();
    StandInServer server;
    AldaNexPlugin plugin;

    @BeforeEach
    void startServer() throws Exception {
        // Every line the server logs goes into output, where tests look for warnings.
        server = StandInServer.start(folder, output::add);
        plugin = (AldaNexPlugin) server.load(getClass().getClassLoader());
    }

    @AfterEach
    void stopServer() {
        server.stop();
    }

    /**
     * The same temporary folder is reused, so files written before the restart are read again.
     */
    void restart() throws Exception {
        server.stop();
        startServer();
    }

    StandInPlayer join(String name) {
        return server.join(name, false);
    }

    /** Runs the command as the sender and returns what the sender received for it, one message a line. */
    String say(StandInSender sender, String command) {
        // Only messages added during dispatch are returned; a message that arrives later from
        // another thread is missed.
        int before = sender.messages().size();
        server.dispatch(sender, command);
        return String.join("\n", sender.messages().subList(before, sender.messages().size()));
    }

    /** Edits config.yml as an admin would, then runs /pathadmin reload from the console. */
    String configure(String from, String to) throws IOException {
        Path config = folder.resolve("plugins/AldaNex/config.yml");
        // This is a plain text replace: if from is absent, the file stays the same and the reload
        // still runs.
        Files.writeString(config, Files.readString(config).replace(from, to));
        return say(server.console(), "/pathadmin reload");
    }

    void moveTo(StandInPlayer player, double x, double z, float yaw) {
        // The height is always 64 and the player stays in the same world.
        server.teleport(player, player.getWorld().getName(), x, 64, z, yaw);
    }
}
