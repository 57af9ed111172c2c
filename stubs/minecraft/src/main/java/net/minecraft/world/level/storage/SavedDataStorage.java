// Stand-in for Minecraft's net.minecraft.world.level.storage.SavedDataStorage: a level's saved data,
// one compressed NBT file per id under the level's data folder, {"data": ..., "DataVersion": ...}.
package net.minecraft.world.level.storage;

import com.mojang.serialization.DataResult;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.nbt.NbtOps;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.level.saveddata.SavedDataType;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SavedDataStorage {
    public static final int DATA_VERSION = 4671;
    private static final Logger LOGGER = LoggerFactory.getLogger("SavedDataStorage");

    private final Path dataFolder;
    private final Map<SavedDataType<?>, Optional<SavedData>> cache = new HashMap<>();

    public SavedDataStorage(Path dataFolder) {
        this.dataFolder = dataFolder;
    }

    /** The stored data, read from its file on first use; null when there is none or it cannot be read. */
    @SuppressWarnings("unchecked")
    public <T extends SavedData> T get(SavedDataType<T> type) {
        return (T) cache.computeIfAbsent(type, this::read).orElse(null);
    }

    public <T extends SavedData> T computeIfAbsent(SavedDataType<T> type) {
        T existing = get(type);
        if (existing != null) {
            return existing;
        }
        T created = type.constructor().get();
        set(type, created);
        return created;
    }

    public <T extends SavedData> void set(SavedDataType<T> type, T data) {
        cache.put(type, Optional.of(data));
    }

    private Optional<SavedData> read(SavedDataType<?> type) {
        Path file = getDataFile(type.id());
        if (!Files.exists(file)) {
            return Optional.empty();
        }
        try {
            // Ignores the stored DataVersion and the type's data fix type. Minecraft upgrades
            // older data with its data fixers before parsing.
            Tag data = NbtIo.readCompressed(file).get("data");
            DataResult<? extends SavedData> result = type.codec().parse(NbtOps.INSTANCE, data);
            return Optional.of(result.getOrThrow(message -> new IOException(message)));
        } catch (Exception exception) {
            LOGGER.error("Error loading saved data {}", type.id(), exception);
            return Optional.empty();
        }
    }

    /** Writes every dirty entry. */
    @SuppressWarnings("unchecked")
    public void saveAndJoin() {
        // Writes each file synchronously on the calling thread. Minecraft writes them on its IO
        // worker and waits for all of them to finish.
        for (Map.Entry<SavedDataType<?>, Optional<SavedData>> entry : cache.entrySet()) {
            SavedData data = entry.getValue().orElse(null);
            if (data == null || !data.isDirty()) {
                continue;
            }
            SavedDataType<SavedData> type = (SavedDataType<SavedData>) entry.getKey();
            try {
                CompoundTag root = new CompoundTag();
                root.put("data", type.codec().encodeStart(NbtOps.INSTANCE, data).getOrThrow(message -> new IOException(message)));
                root.putInt("DataVersion", DATA_VERSION);
                NbtIo.writeCompressed(root, getDataFile(type.id()));
                data.setDirty(false);
            } catch (IOException exception) {
                LOGGER.error("Could not save data {}", type.id(), exception);
            }
        }
    }

    private Path getDataFile(Identifier id) {
        return dataFolder.resolve(id.getNamespace()).resolve(id.getPath() + ".dat");
    }
}
