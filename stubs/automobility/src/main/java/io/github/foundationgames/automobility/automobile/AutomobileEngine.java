// Stand-in for Automobility's io.github.foundationgames.automobility.automobile.AutomobileEngine: the engine
// part of an automobile, written from the adapter's callers (fuel policy and consumption).
package io.github.foundationgames.automobility.automobile;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.resources.Identifier;

public final class AutomobileEngine {
    private static final Map<Identifier, AutomobileEngine> BY_ID = new LinkedHashMap<>();

    /** No engine fitted: the car cannot drive. */
    public static final AutomobileEngine EMPTY = register("empty", 0.0F, 0.0F);
    // Torque 0.5 is the neutral value; speed is the top speed in blocks per tick.
    public static final AutomobileEngine STONE = register("stone", 0.3F, 0.35F);
    public static final AutomobileEngine COPPER = register("copper", 0.4F, 0.45F);
    public static final AutomobileEngine IRON = register("iron", 0.6F, 0.55F);
    public static final AutomobileEngine GOLD = register("gold", 0.5F, 0.7F);
    public static final AutomobileEngine DIAMOND = register("diamond", 0.8F, 0.8F);
    public static final AutomobileEngine CREATIVE = register("creative", 1.0F, 1.2F);

    private final Identifier id;
    private final float torque;
    private final float speed;
    private final Model model;

    private AutomobileEngine(Identifier id, float torque, float speed) {
        this.id = id;
        this.torque = torque;
        this.speed = speed;
        this.model = new Model(id.withPrefix("engine/"));
    }

    private static AutomobileEngine register(String material, float torque, float speed) {
        AutomobileEngine engine = new AutomobileEngine(Identifier.fromNamespaceAndPath("automobility", material), torque, speed);
        BY_ID.put(engine.id, engine);
        return engine;
    }

    /** The engine with this id (as saved), or EMPTY. */
    public static AutomobileEngine byId(Identifier id) {
        return BY_ID.getOrDefault(id, EMPTY);
    }

    public Identifier id() {
        return id;
    }

    public boolean isEmpty() {
        return this == EMPTY;
    }

    public Model model() {
        return model;
    }

    public float torque() {
        return torque;
    }

    public float speed() {
        return speed;
    }

    @Override
    public String toString() {
        return id.toString();
    }

    /** The engine's model; its id reads automobility:engine/<material>. */
    public record Model(Identifier modelId) {
    }
}
