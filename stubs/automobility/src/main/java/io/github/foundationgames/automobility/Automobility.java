// Stand-in for Automobility's main entrypoint: registers the entity types, the crowbar and the creative tab.
package io.github.foundationgames.automobility;

import io.github.foundationgames.automobility.entity.AutomobilityEntities;
import io.github.foundationgames.automobility.item.AutomobilityItems;

import net.fabricmc.api.ModInitializer;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.CreativeModeTab;

public final class Automobility implements ModInitializer {
    public static final String MOD_ID = "automobility";
    public static final ResourceKey<CreativeModeTab> TAB =
            ResourceKey.create(Registries.CREATIVE_MODE_TAB, Identifier.fromNamespaceAndPath(MOD_ID, "automobility"));

    @Override
    public void onInitialize() {
        AutomobilityEntities.init();
        AutomobilityItems.init();
        // The tab lists Automobility's own items; other mods append theirs through Fabric's modifyOutputEvent.
        Registry.register(BuiltInRegistries.CREATIVE_MODE_TAB, TAB, new CreativeModeTab(
                Component.translatable("itemGroup.automobility"),
                output -> output.accept(AutomobilityItems.CROWBAR.require())));
    }
}
