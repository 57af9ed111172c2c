// Stand-in for Fabric API's ResourceLoader: built-in packs that mods ship under
// resourcepacks/<path>/, offered to the server's pack repository when it starts.
package net.fabricmc.fabric.api.resource.v1;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.fabric.api.resource.v1.pack.PackActivationType;
import net.fabricmc.loader.api.ModContainer;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.repository.Pack;

public final class ResourceLoader {
    private static final List<Pack> BUILTIN_PACKS = new ArrayList<>();

    private ResourceLoader() {
    }

    /** False when the mod has no resourcepacks/<path>/pack.mcmeta. */
    public static boolean registerBuiltinPack(Identifier id, ModContainer container, Component displayName, PackActivationType activationType) {
        if (container.findPath("resourcepacks/" + id.getPath() + "/pack.mcmeta").isEmpty()) {
            return false;
        }
        BUILTIN_PACKS.add(new Pack(id.toString(), displayName, activationType.isEnabledByDefault(), activationType == PackActivationType.ALWAYS_ENABLED));
        return true;
    }

    public static List<Pack> builtinPacks() {
        return List.copyOf(BUILTIN_PACKS);
    }
}
