// Stand-in for Fabric Loader's net.fabricmc.loader.api.FabricLoader: only the calls the mods make.
package net.fabricmc.loader.api;

import java.nio.file.Path;
import java.util.Collection;
import java.util.Optional;

import net.fabricmc.loader.impl.FabricLoaderImpl;

public interface FabricLoader {
    static FabricLoader getInstance() {
        return FabricLoaderImpl.INSTANCE;
    }

    boolean isModLoaded(String id);

    Optional<ModContainer> getModContainer(String id);

    Collection<ModContainer> getAllMods();

    /** A real folder, created on demand: system property fabric.configDir, default ./config. */
    Path getConfigDir();
}
