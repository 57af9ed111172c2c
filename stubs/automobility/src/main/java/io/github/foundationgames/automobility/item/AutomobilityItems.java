// Stand-in for Automobility's io.github.foundationgames.automobility.item.AutomobilityItems: its items, each
// registered by the mod's entrypoint and fetched with require().
package io.github.foundationgames.automobility.item;

import java.util.function.Supplier;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.Item;

public final class AutomobilityItems {
    public static final Entry<Item> CROWBAR = new Entry<>(Identifier.fromNamespaceAndPath("automobility", "crowbar"),
            () -> new Item(new Item.Properties().stacksTo(1)
                    .setId(ResourceKey.create(Registries.ITEM, Identifier.fromNamespaceAndPath("automobility", "crowbar")))));

    private AutomobilityItems() {
    }

    /** Registers every item into BuiltInRegistries.ITEM (called once, from the entrypoint). */
    public static void init() {
        CROWBAR.register();
    }

    /** An item that exists once registered. */
    public static final class Entry<T extends Item> {
        private final Identifier id;
        private final Supplier<T> factory;
        private T value;

        Entry(Identifier id, Supplier<T> factory) {
            this.id = id;
            this.factory = factory;
        }

        void register() {
            if (value == null) {
                value = Registry.register(BuiltInRegistries.ITEM, id, factory.get());
            }
        }

        public Identifier id() {
            return id;
        }

        /** The registered item; throws when Automobility's entrypoint has not run. */
        public T require() {
            if (value == null) {
                throw new IllegalStateException("Automobility item " + id + " is not registered yet");
            }
            return value;
        }
    }
}
