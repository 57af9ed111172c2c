// Stand-in for Automobility's io.github.foundationgames.automobility.automobile.AutomobileFrame: the body part
// of an automobile, written from the adapter's callers (frame weight in consumption, the inventory check).
package io.github.foundationgames.automobility.automobile;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.resources.Identifier;

public final class AutomobileFrame {
    private static final Map<Identifier, AutomobileFrame> BY_ID = new LinkedHashMap<>();

    /** The default frame: neutral weight (0.5), no storage. */
    public static final AutomobileFrame STANDARD = register("standard", 0.5F, false);
    /** A heavier frame with storage, so a car can have an inventory. */
    public static final AutomobileFrame CARGO = register("cargo", 0.9F, true);

    private final Identifier id;
    private final float weight;
    private final boolean storage;

    private AutomobileFrame(Identifier id, float weight, boolean storage) {
        this.id = id;
        this.weight = weight;
        this.storage = storage;
    }

    private static AutomobileFrame register(String name, float weight, boolean storage) {
        AutomobileFrame frame = new AutomobileFrame(Identifier.fromNamespaceAndPath("automobility", name), weight, storage);
        BY_ID.put(frame.id, frame);
        return frame;
    }

    /** The frame with this id (as saved), or STANDARD. */
    public static AutomobileFrame byId(Identifier id) {
        return BY_ID.getOrDefault(id, STANDARD);
    }

    public Identifier id() {
        return id;
    }

    public float weight() {
        return weight;
    }

    public boolean hasStorage() {
        return storage;
    }

    @Override
    public String toString() {
        return id.toString();
    }
}
