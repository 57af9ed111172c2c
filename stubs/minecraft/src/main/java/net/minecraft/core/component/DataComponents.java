// Stand-in for Minecraft's net.minecraft.core.component.DataComponents: the vanilla components the mods touch.
package net.minecraft.core.component;

import com.mojang.serialization.Codec;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.resources.Identifier;

public final class DataComponents {
    public static final DataComponentType<Integer> DAMAGE = register("damage");
    public static final DataComponentType<Integer> MAX_DAMAGE = register("max_damage");

    private DataComponents() {
    }

    private static DataComponentType<Integer> register(String path) {
        // Both use Codec.INT, so any integer decodes, while Minecraft's codecs accept only
        // non-negative damage and only positive max damage.
        return Registry.register(BuiltInRegistries.DATA_COMPONENT_TYPE, Identifier.withDefaultNamespace(path),
                DataComponentType.<Integer>builder().persistent(Codec.INT).networkSynchronized(ByteBufCodecs.VAR_INT).build());
    }
}
