// Stand-in for Fabric Loader's dedicated-server launcher: runs every mod's main entrypoint, then
// hands over to the game's server main with the same arguments.
package net.fabricmc.loader.impl.launch.knot;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.loader.impl.FabricLoaderImpl;
import net.minecraft.server.Bootstrap;

public final class KnotServer {
    private KnotServer() {
    }

    public static void main(String[] args) throws Exception {
        Bootstrap.bootStrap();
        FabricLoaderImpl.INSTANCE.invokeEntrypoints("main", ModInitializer.class, ModInitializer::onInitialize);
        net.minecraft.server.Main.main(args);
    }
}
