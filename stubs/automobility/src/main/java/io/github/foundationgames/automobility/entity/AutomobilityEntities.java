// Stand-in for Automobility's entity types: the automobile and its hitbox part, registered by the entrypoint.
package io.github.foundationgames.automobility.entity;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.EntityType;

public final class AutomobilityEntities {
    public static final EntityType<AutomobileEntity> AUTOMOBILE = new EntityType<>(AutomobileEntity::new, 1.4F, 0.9F);
    public static final EntityType<HitboxEntity> HITBOX = new EntityType<>(HitboxEntity::new, 1.0F, 1.0F);

    private AutomobilityEntities() {
    }

    /** Registers the types into BuiltInRegistries.ENTITY_TYPE, so the server saves and loads them. */
    public static void init() {
        Registry.register(BuiltInRegistries.ENTITY_TYPE, Identifier.fromNamespaceAndPath("automobility", "automobile"), AUTOMOBILE);
        Registry.register(BuiltInRegistries.ENTITY_TYPE, Identifier.fromNamespaceAndPath("automobility", "hitbox"), HITBOX);
    }
}
