// Stand-in for Fabric Loader's client launcher: runs every mod's main entrypoint, then every client
// entrypoint, then hands over to the game's client main with the same arguments.
package net.fabricmc.loader.impl.launch.knot;

import net.fabricmc.loader.impl.FabricLoaderImpl;
import net.minecraft.server.Bootstrap;

public final class KnotClient {
    private KnotClient() {
    }

    public static void main(String[] args) {
        Bootstrap.bootStrap();
        FabricLoaderImpl.INSTANCE.runEntrypoints();
        net.minecraft.client.main.Main.main(args);
    }
}
