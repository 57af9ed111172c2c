// Stand-in for Fabric Loader's net.fabricmc.loader.api.ModContainer: metadata and files of one loaded mod.
package net.fabricmc.loader.api;

import java.nio.file.Path;
import java.util.Optional;

import net.fabricmc.loader.api.metadata.ModMetadata;

public interface ModContainer {
    ModMetadata getMetadata();

    /** The file at this path inside the mod's root (folder or jar), if it exists. */
    Optional<Path> findPath(String file);
}
