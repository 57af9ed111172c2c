// Stand-in for Minecraft's dedicated server main: starts a server on a world folder, ticks it, then
// stops and saves. Arguments: --world <folder> (default run/world), --ticks <n> (default 100),
// --seed <n> (used for a new world).
package net.minecraft.server;

import java.nio.file.Path;
import java.util.List;

public final class Main {
    private Main() {
    }

    public static void main(String[] args) {
        List<String> options = List.of(args);
        Path world = Path.of(option(options, "--world", "run/world"));
        int ticks = Integer.parseInt(option(options, "--ticks", "100"));
        Bootstrap.bootStrap();
        MinecraftServer server = new MinecraftServer(world, Long.parseLong(option(options, "--seed", "0")));
        server.startServer();
        System.out.println("Server started on " + world.toAbsolutePath());
        for (int tick = 0; tick < ticks; tick++) {
            server.tickServer(() -> true);
        }
        server.stopServer();
        System.out.println("Server stopped after " + server.getTickCount() + " ticks and saved " + world.toAbsolutePath());
    }

    static String option(List<String> options, String name, String fallback) {
        int index = options.indexOf(name);
        return index >= 0 && index + 1 < options.size() ? options.get(index + 1) : fallback;
    }
}
