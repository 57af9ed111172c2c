/*
 * Registers a built-in resource pack with Fabric, identified by
 * pumps_and_pistons:legacy_synthetic_fuel and shown under a fixed literal title.
 */
package dev.dorletix.pumpsandpistons;

import net.fabricmc.fabric.api.resource.v1.ResourceLoader;
import net.fabricmc.fabric.api.resource.v1.pack.PackActivationType;
import net.fabricmc.loader.api.FabricLoader;
import net.fabricmc.loader.api.ModContainer;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;

public final class LegacySyntheticFuelPack {
    private static final Identifier PACK_ID = Identifier.fromNamespaceAndPath(
            "pumps_and_pistons",
            "legacy_synthetic_fuel"
    );

    /**
     * Package-visible so other code in this package can read which activation type the pack is
     * registered with.
     */
    static final PackActivationType ACTIVATION_TYPE = PackActivationType.NORMAL;

    private LegacySyntheticFuelPack() {
    }

    public static boolean register() {
        // Throws IllegalStateException if the mod's container is not loaded. Otherwise it returns
        // whatever Fabric reports for the registration.
        final ModContainer container = FabricLoader.getInstance()
                .getModContainer("pumps_and_pistons")
                .orElseThrow(() -> new IllegalStateException("Missing Pumps & Pistons mod container"));
        return ResourceLoader.registerBuiltinPack(
                PACK_ID,
                container,
                Component.literal("Legacy Synthetic Fuel Recipes"),
                ACTIVATION_TYPE
        );
    }
}
