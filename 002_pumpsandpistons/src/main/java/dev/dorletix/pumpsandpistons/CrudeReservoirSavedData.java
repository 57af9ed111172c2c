/*
 * Keeps per-world crude oil reservoir state as saved data: a snapshot of the generator settings
 * and a map from region to its initial and remaining millilitres. Regions without an entry are
 * described on demand by OilFieldMath from the world seed xored with the snapshot's salt, and only
 * extract adds entries. The static survey and extract entry points fetch the stored instance or
 * build a fresh one from the current settings, and extract returns nothing when a stored file
 * exists but did not decode. A schema or generator version mismatch locks extraction, so loaded
 * field amounts are left unchanged.
 */
package dev.dorletix.pumpsandpistons;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import dev.dorletix.pumpsandpistons.mixin.SavedDataStorageAccessor;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.datafix.DataFixTypes;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.level.saveddata.SavedDataType;
import net.minecraft.world.level.storage.SavedDataStorage;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class CrudeReservoirSavedData extends SavedData {
	public static final int SCHEMA_VERSION = 1;
	public static final int GENERATOR_VERSION = 1;

	private static final Identifier STORAGE_ID = Identifier.fromNamespaceAndPath("pumps_and_pistons", "crude_reservoirs");
	private static final Logger LOGGER = LoggerFactory.getLogger("pumps_and_pistons");
	/**
	 * Paths already reported as undecodable; add returns false for a path seen before, so each
	 * path is logged once.
	 */
	private static final Set<Path> UNREADABLE_FILE_WARNINGS = ConcurrentHashMap.newKeySet();

	/**
	 * Validation runs in both directions of flatXmap, so an invalid state fails to decode and also
	 * fails to encode.
	 */
	public static final Codec<PersistedState> PERSISTED_CODEC = RecordCodecBuilder.<PersistedState>create(instance -> instance.group(
			Codec.INT.fieldOf("schema").forGetter(PersistedState::schema),
			GeneratorSettings.CODEC.fieldOf("generator").forGetter(PersistedState::generator),
			FieldState.CODEC.listOf().fieldOf("fields").forGetter(PersistedState::fields)
	).apply(instance, PersistedState::new))
			.flatXmap(CrudeReservoirSavedData::validatePersistedState, CrudeReservoirSavedData::validatePersistedState);

	/**
	 * Decoding builds an instance through the private constructor; encoding goes through
	 * persistedState, which sorts the fields.
	 */
	public static final Codec<CrudeReservoirSavedData> CODEC = PERSISTED_CODEC
			.xmap(CrudeReservoirSavedData::new, CrudeReservoirSavedData::persistedState);

	/**
	 * The default factory uses FALLBACK settings, not the caller's current settings; the static
	 * entry points below build their own instance from current settings when storage returns null.
	 */
	public static final SavedDataType<CrudeReservoirSavedData> TYPE = new SavedDataType<>(
			STORAGE_ID,
			() -> new CrudeReservoirSavedData(GeneratorSettings.FALLBACK),
			CODEC,
			DataFixTypes.SAVED_DATA_COMMAND_STORAGE
	);

	private final GeneratorSettings generator;
	private final Map<OilFieldMath.Region, FieldState> fields;
	private final int loadedSchema;
	private final boolean extractionLocked;
	/**
	 * Set after the first lock warning, so repeated extract calls on a locked instance log only
	 * once.
	 */
	private boolean lockWarningLogged;

	public CrudeReservoirSavedData(GeneratorSettings generator) {
		this.generator = generator;
		this.fields = new HashMap<>();
		this.loadedSchema = SCHEMA_VERSION;
		// Fresh data is locked only when the given settings carry a generator version other than
		// GENERATOR_VERSION.
		this.extractionLocked = generator.version() != GENERATOR_VERSION;
	}

	private CrudeReservoirSavedData(PersistedState state) {
		this.generator = state.generator();
		this.fields = new HashMap<>();
		this.loadedSchema = state.schema();
		// Loaded data is locked when either the stored schema or the stored generator version
		// differs from the current one, whether higher or lower.
		this.extractionLocked = state.schema() != SCHEMA_VERSION || state.generator().version() != GENERATOR_VERSION;

		// Decoded input has already passed the duplicate-region check, so no put here replaces an
		// earlier entry.
		for (FieldState field : state.fields()) {
			this.fields.put(field.region(), field);
		}
	}

	public static Survey survey(ServerLevel level, GeneratorSettings currentSettings, int chunkX, int chunkZ) {
		SavedDataStorage storage = level.getDataStorage();
		CrudeReservoirSavedData saved = storage.get(TYPE);
		// Storage returned nothing yet a file is on disk: the survey is computed from current
		// settings but reported as locked, and nothing is stored.
		if (saved == null && unreadableStoredDataPresent(storage)) {
			Survey generated = new CrudeReservoirSavedData(currentSettings)
					.survey(level.getSeed(), level.dimension().identifier().toString(), chunkX, chunkZ);
			return new Survey(generated.region(), generated.initialMl(), generated.remainingMl(), generated.richness(), true);
		}

		// With no saved data, a throwaway instance built from current settings answers; surveying
		// never registers data with storage.
		CrudeReservoirSavedData source = saved == null ? new CrudeReservoirSavedData(currentSettings) : saved;
		return source.survey(level.getSeed(), level.dimension().identifier().toString(), chunkX, chunkZ);
	}

	public static GeneratorSettings effectiveGeneratorSettings(ServerLevel level, GeneratorSettings currentSettings) {
		return effectiveGeneratorSettings(level.getDataStorage().get(TYPE), currentSettings);
	}

	/**
	 * Once data exists, the snapshot stored with its fields wins over the current settings.
	 */
	static GeneratorSettings effectiveGeneratorSettings(CrudeReservoirSavedData saved, GeneratorSettings currentSettings) {
		return saved == null ? currentSettings : saved.generatorSettings();
	}

	public static int extract(ServerLevel level, GeneratorSettings currentSettings, int chunkX, int chunkZ, int requestedMl) {
		// Checked first because extract changes the field map and may register new data with
		// storage.
		if (!level.getServer().isSameThread()) {
			throw new IllegalStateException("Crude reservoir extraction must run on the server thread");
		}

		SavedDataStorage storage = level.getDataStorage();
		CrudeReservoirSavedData saved = storage.get(TYPE);
		// An undecodable file is on disk, so this returns 0 before building new data and
		// storage.set never gets the chance to replace that file.
		if (saved == null && unreadableStoredDataPresent(storage)) {
			return 0;
		}

		boolean newData = saved == null;
		CrudeReservoirSavedData target = newData ? new CrudeReservoirSavedData(currentSettings) : saved;
		int taken = target.extract(level.getSeed(), level.dimension().identifier().toString(), chunkX, chunkZ, requestedMl);
		// New data is registered only when oil was actually taken, so a refused or empty draw
		// leaves storage untouched.
		if (newData && taken > 0) {
			storage.set(TYPE, target);
		}

		return taken;
	}

	private static boolean unreadableStoredDataPresent(SavedDataStorage storage) {
		// The mixin accessor gives the on-disk path for STORAGE_ID; a file that exists while get
		// returned null is taken as undecodable.
		if (storage instanceof SavedDataStorageAccessor accessor) {
			Path file = accessor.pumpsandpistons$invokeGetDataFile(STORAGE_ID).toAbsolutePath().normalize();
			if (!Files.exists(file)) {
				return false;
			}

			if (UNREADABLE_FILE_WARNINGS.add(file)) {
				LOGGER.error("Crude reservoir file {} exists but could not be decoded; extraction is locked and the file will not be overwritten", file);
			}

			return true;
		}

		// Without the accessor the file can't be checked, so this reports unreadable data and both
		// callers lock.
		LOGGER.error("SavedDataStorage accessor is unavailable; crude extraction is locked fail-safe");
		return true;
	}

	public GeneratorSettings generatorSettings() {
		return this.generator;
	}

	public boolean extractionLocked() {
		return this.extractionLocked;
	}

	public Survey survey(long worldSeed, String dimensionId, int chunkX, int chunkZ) {
		OilFieldMath.Descriptor descriptor = descriptor(worldSeed, dimensionId, chunkX, chunkZ);
		FieldState persisted = this.fields.get(descriptor.region());
		// A persisted entry wins; otherwise initial and remaining both equal the generated
		// capacity, so an untouched field reads as full.
		int initial = persisted == null ? descriptor.initialCapacityMl() : persisted.initialMl();
		int remaining = persisted == null ? descriptor.initialCapacityMl() : persisted.remainingMl();
		return new Survey(descriptor.region(), initial, remaining, descriptor.richness(), this.extractionLocked);
	}

	/**
	 * Synchronized together with persistedFieldCount and persistedState, so encoding sees the map
	 * between whole updates.
	 */
	public synchronized int extract(long worldSeed, String dimensionId, int chunkX, int chunkZ, int requestedMl) {
		if (this.extractionLocked) {
			if (!this.lockWarningLogged) {
				LOGGER.error("Crude reservoir extraction is locked: saved schema {} / generator {} is not supported by schema {} / generator {}. Downgrade-safe mode will not overwrite it", this.loadedSchema, this.generator.version(), SCHEMA_VERSION, GENERATOR_VERSION);
				this.lockWarningLogged = true;
			}
			return 0;
		}
		// Zero or negative requests return before any lookup, so they never mark the data dirty.
		if (requestedMl <= 0) {
			return 0;
		}

		OilFieldMath.Descriptor descriptor = descriptor(worldSeed, dimensionId, chunkX, chunkZ);
		// A chunk whose descriptor reports no field yields 0 whatever the request.
		if (!descriptor.present()) {
			return 0;
		}

		FieldState current = this.fields.get(descriptor.region());
		int initial = current == null ? descriptor.initialCapacityMl() : current.initialMl();
		int remaining = current == null ? descriptor.initialCapacityMl() : current.remainingMl();
		// With 400_000 ml remaining, a request of 1_000_000 takes 400_000 and stores 0; the next
		// call then stops at taken <= 0.
		int taken = Math.min(requestedMl, remaining);
		if (taken <= 0) {
			return 0;
		}

		// Replaces the entry with a new record keyed by region, carrying initial over unchanged;
		// setDirty marks the data for saving.
		this.fields.put(descriptor.region(), new FieldState(descriptor.region().x(), descriptor.region().z(), initial, remaining - taken));
		this.setDirty();
		return taken;
	}

	public synchronized int persistedFieldCount() {
		return this.fields.size();
	}

	public synchronized PersistedState persistedState() {
		List<FieldState> sortedFields = new ArrayList<>(this.fields.values());
		// Sorted by region x, then z, so the encoded list has a stable order whatever the HashMap
		// iteration order.
		sortedFields.sort(Comparator.comparingInt(FieldState::regionX).thenComparingInt(FieldState::regionZ));
		// Writes back the loaded schema, not SCHEMA_VERSION, so a locked file keeps its own
		// version number when encoded.
		return new PersistedState(this.loadedSchema, this.generator, List.copyOf(sortedFields));
	}

	/**
	 * All shape parameters come from this instance's snapshot, and the salt is xored into the
	 * world seed, so the salt changes the seed the layout is derived from.
	 */
	private OilFieldMath.Descriptor descriptor(long worldSeed, String dimensionId, int chunkX, int chunkZ) {
		return OilFieldMath.describe(
				worldSeed ^ this.generator.salt(),
				dimensionId,
				chunkX,
				chunkZ,
				this.generator.regionSizeChunks(),
				this.generator.fieldChancePermille(),
				this.generator.minimumCapacityMl(),
				this.generator.maximumCapacityMl()
		);
	}

	/**
	 * Shared by decode and encode. It rejects a schema below 1 (higher schemas pass and are locked
	 * later), a missing generator or field list, a non-positive initial amount, a remaining amount
	 * outside 0..initial, and any region seen twice; the first failure ends the check.
	 */
	private static DataResult<PersistedState> validatePersistedState(PersistedState state) {
		if (state.schema() < 1) return DataResult.error(() -> "Invalid crude reservoir schema " + state.schema());
		if (state.generator() == null) return DataResult.error(() -> "Missing crude reservoir generator snapshot");
		if (state.fields() == null) return DataResult.error(() -> "Missing crude reservoir field list");

		Set<OilFieldMath.Region> regions = new HashSet<>();
		for (FieldState field : state.fields()) {
			if (field.initialMl() <= 0) return DataResult.error(() -> "Crude reservoir initial amount must be positive");
			if (field.remainingMl() < 0 || field.remainingMl() > field.initialMl()) {
				return DataResult.error(() -> "Crude reservoir remaining amount is outside its initial capacity");
			}
			if (!regions.add(field.region())) return DataResult.error(() -> "Duplicate crude reservoir region " + field.region().storageKey());
		}

		return DataResult.success(state);
	}

	public record GeneratorSettings(int version, int regionSizeChunks, int fieldChancePermille, int minimumCapacityMl, int maximumCapacityMl, long salt) {
		/**
		 * Defaults: 16-chunk regions, a 200 permille field chance (20 percent), and capacities
		 * between 400_000 and 900_000 ml.
		 */
		private static final GeneratorSettings FALLBACK = new GeneratorSettings(
				GENERATOR_VERSION,
				16,
				200,
				400_000,
				900_000,
				4707746317534507320L
		);

		public static final Codec<GeneratorSettings> CODEC = RecordCodecBuilder.<GeneratorSettings>create(instance -> instance.group(
				Codec.INT.fieldOf("version").forGetter(GeneratorSettings::version),
				Codec.INT.fieldOf("region_size_chunks").forGetter(GeneratorSettings::regionSizeChunks),
				Codec.INT.fieldOf("field_chance_permille").forGetter(GeneratorSettings::fieldChancePermille),
				Codec.INT.fieldOf("minimum_capacity_ml").forGetter(GeneratorSettings::minimumCapacityMl),
				Codec.INT.fieldOf("maximum_capacity_ml").forGetter(GeneratorSettings::maximumCapacityMl),
				Codec.LONG.fieldOf("salt").forGetter(GeneratorSettings::salt)
		).apply(instance, GeneratorSettings::new))
				.flatXmap(GeneratorSettings::validate, GeneratorSettings::validate);

		/**
		 * Accepts version 1 or more, a region size of 1 to 256 chunks, a chance of 0 to 1000
		 * permille, a non-negative minimum and a maximum not below the minimum; equal bounds pass.
		 */
		private static DataResult<GeneratorSettings> validate(GeneratorSettings settings) {
			if (settings.version() < 1) return DataResult.error(() -> "Generator version must be positive");
			if (settings.regionSizeChunks() < 1 || settings.regionSizeChunks() > 256) {
				return DataResult.error(() -> "Region size must be between 1 and 256 chunks");
			}
			if (settings.fieldChancePermille() < 0 || settings.fieldChancePermille() > 1_000) {
				return DataResult.error(() -> "Field chance must be between 0 and 1000 permille");
			}
			if (settings.minimumCapacityMl() < 0 || settings.maximumCapacityMl() < settings.minimumCapacityMl()) {
				return DataResult.error(() -> "Invalid crude reservoir capacity bounds");
			}
			return DataResult.success(settings);
		}
	}

	public record FieldState(int regionX, int regionZ, int initialMl, int remainingMl) {
		public static final Codec<FieldState> CODEC = RecordCodecBuilder.<FieldState>create(instance -> instance.group(
				Codec.INT.fieldOf("region_x").forGetter(FieldState::regionX),
				Codec.INT.fieldOf("region_z").forGetter(FieldState::regionZ),
				Codec.INT.fieldOf("initial_ml").forGetter(FieldState::initialMl),
				Codec.INT.fieldOf("remaining_ml").forGetter(FieldState::remainingMl)
		).apply(instance, FieldState::new));

		/**
		 * Builds a new Region from the stored coordinates; this serves as the map key and in the
		 * duplicate check, so both rely on Region equality.
		 */
		public OilFieldMath.Region region() {
			return new OilFieldMath.Region(this.regionX, this.regionZ);
		}
	}

	public record PersistedState(int schema, GeneratorSettings generator, List<FieldState> fields) {
		public PersistedState {
			// Copies the list but keeps null as null, so validatePersistedState can report a
			// missing field list instead of failing here.
			fields = fields == null ? null : List.copyOf(fields);
		}
	}

	public record Survey(OilFieldMath.Region region, int initialMl, int remainingMl, OilFieldMath.Richness richness, boolean extractionLocked) {
		public boolean present() {
			// Present means a positive initial capacity; depleted needs both present and remaining
			// exactly zero.
			return this.initialMl > 0;
		}

		public boolean depleted() {
			return this.present() && this.remainingMl == 0;
		}
	}
}
