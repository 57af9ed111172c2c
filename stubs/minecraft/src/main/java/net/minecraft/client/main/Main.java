// Stand-in for Minecraft's client main: starts the integrated server on a world folder, joins it
// with the client, runs the game for some ticks (client tick, server tick, frame), then leaves,
// stops and saves. Arguments: --world <folder> (default run/world), --ticks <n> (default 100),
// --seed <n> (used for a new world), --username <name>.
package net.minecraft.client.main;

import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.List;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.server.Bootstrap;
import net.minecraft.server.MinecraftServer;

public final class Main {
    private Main() {
    }

    public static void main(String[] args) {
        List<String> options = List.of(args);
        Path world = Path.of(option(options, "--world", "run/world")).toAbsolutePath().normalize();
        int ticks = Integer.parseInt(option(options, "--ticks", "100"));
        String name = option(options, "--username", "Player");
        Bootstrap.bootStrap();
        MinecraftServer server = new MinecraftServer(world, Long.parseLong(option(options, "--seed", "0")));
        server.startServer();
        Minecraft client = new Minecraft(name, UUID.nameUUIDFromBytes(name.getBytes(StandardCharsets.UTF_8)));
        client.connect(server);
        for (int tick = 0; tick < ticks; tick++) {
            client.tick();
            server.tickServer(() -> true);
            client.runFrame(0.0F);
        }
        System.out.println(client.player == null
                ? "Client could not join: " + (client.gui.screen() == null ? "no answer" : client.gui.screen().getTitle().getString())
                : name + " joined " + world + "; the last frame drew " + client.lastGui.drawn().size()
                        + " HUD parts and " + client.lastSubmits.submissions().size() + " block entity parts");
        server.stopServer();
        System.out.println("Server stopped after " + server.getTickCount() + " ticks and saved " + world);
    }

    private static String option(List<String> options, String name, String fallback) {
        int index = options.indexOf(name);
        return index >= 0 && index + 1 < options.size() ? options.get(index + 1) : fallback;
    }
}
