/*
 * Exposes SavedDataStorage's getDataFile so that mod code can resolve the file path for a
 * saved-data identifier.
 */
package dev.dorletix.pumpsandpistons.mixin;

import java.nio.file.Path;

import net.minecraft.resources.Identifier;
import net.minecraft.world.level.storage.SavedDataStorage;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Invoker;

@Mixin(SavedDataStorage.class)
public interface SavedDataStorageAccessor {
    @Invoker("getDataFile")
    Path pumpsandpistons$invokeGetDataFile(Identifier id);
}
