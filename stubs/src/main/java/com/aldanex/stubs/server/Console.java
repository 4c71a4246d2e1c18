// Stand-in for a Paper server's console: loads the jars in plugins/ of the working folder, then reads one
// command a line from standard input (see the README); end of input means stop.
package com.aldanex.stubs.server;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.List;

public final class Console {
    private Console() {
    }

    public static void main(String[] args) throws Exception {
        StandInServer server = StandInServer.start(Path.of(""), System.out::println);
        server.loadPlugins();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        while ((line = in.readLine()) != null && !line.strip().equals("stop")) {
            try {
                run(server, line);
            } catch (RuntimeException exception) {
                System.out.println("Cannot run '" + line + "': " + exception.getMessage());
            }
        }
        server.stop();
        System.exit(0);
    }

    private static void run(StandInServer server, String line) {
        if (line.isBlank()) {
            return;
        }
        if (line.startsWith("/")) {
            server.dispatch(server.console(), line);
            return;
        }
        // Paper's console has no such form: 'name: /command' runs the command as that online
        // player.
        int colon = line.indexOf(": /");
        if (colon > 0 && !line.substring(0, colon).contains(" ")) {
            server.dispatch(player(server, line.substring(0, colon)), line.substring(colon + 2));
            return;
        }
        String[] words = line.strip().split("\\s+");
        switch (words[0]) {
            case "join" -> server.join(words[1], words.length > 2 && words[2].equals("op"));
            case "quit" -> server.quit(player(server, words[1]));
            case "tp" -> {
                StandInPlayer player = player(server, words[1]);
                float yaw = words.length > 6 ? Float.parseFloat(words[6]) : player.getLocation().getYaw();
                server.teleport(player, words[2], Double.parseDouble(words[3]), Double.parseDouble(words[4]),
                        Double.parseDouble(words[5]), yaw);
            }
            case "die" -> server.die(player(server, words[1]));
            case "perm" -> player(server, words[1]).setPermission(words[2], Boolean.parseBoolean(words[3]));
            case "sign" -> {
                String[] parts = line.strip().split("\\s+", 6);
                server.placeSign(player(server, words[1]), Integer.parseInt(words[2]), Integer.parseInt(words[3]),
                        Integer.parseInt(words[4]), List.of(parts.length > 5 ? parts[5].split("\\|", -1) : new String[0]));
            }
            case "break" -> server.breakBlock(player(server, words[1]), Integer.parseInt(words[2]),
                    Integer.parseInt(words[3]), Integer.parseInt(words[4]));
            case "tick" -> server.tick(words.length > 1 ? Integer.parseInt(words[1]) : 1);
            case "tab" -> {
                List<String> completions = server.tabComplete(player(server, words[1]), line.substring(line.indexOf('/')));
                System.out.println("[" + words[1] + " tab] " + String.join(", ", completions));
            }
            default -> System.out.println("Unknown console command: " + words[0]);
        }
    }

    private static StandInPlayer player(StandInServer server, String name) {
        StandInPlayer player = server.player(name);
        if (player == null) {
            throw new IllegalArgumentException(name + " is not online");
        }
        return player;
    }
}
