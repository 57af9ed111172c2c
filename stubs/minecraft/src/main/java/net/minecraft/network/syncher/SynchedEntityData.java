// Stand-in for Minecraft's net.minecraft.network.syncher.SynchedEntityData: entity values that the
// server keeps in step on clients. Ids are numbered per class, after those of its superclasses.
package net.minecraft.network.syncher;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public final class SynchedEntityData {
    private static final Map<Class<?>, Integer> NEXT_ID = new HashMap<>();

    private final Map<Integer, Object> values;
    private final Map<Integer, Object> dirty = new LinkedHashMap<>();

    private SynchedEntityData(Map<Integer, Object> values) {
        this.values = values;
    }

    /**
     * Minecraft rejects ids above 254, but this stub has no upper limit.
     */
    public static synchronized <T> EntityDataAccessor<T> defineId(Class<?> owner, EntityDataSerializer<T> serializer) {
        int id = NEXT_ID.computeIfAbsent(owner, SynchedEntityData::firstIdOf);
        NEXT_ID.put(owner, id + 1);
        return new EntityDataAccessor<>(id, serializer);
    }

    private static int firstIdOf(Class<?> owner) {
        for (Class<?> parent = owner.getSuperclass(); parent != null; parent = parent.getSuperclass()) {
            Integer next = NEXT_ID.get(parent);
            if (next != null) {
                return next;
            }
        }
        return 0;
    }

    @SuppressWarnings("unchecked")
    public <T> T get(EntityDataAccessor<T> accessor) {
        if (!values.containsKey(accessor.id())) {
            throw new IllegalStateException("Synched entity data " + accessor.id() + " was never defined");
        }
        return (T) values.get(accessor.id());
    }

    public <T> void set(EntityDataAccessor<T> accessor, T value) {
        if (!values.containsKey(accessor.id())) {
            throw new IllegalStateException("Synched entity data " + accessor.id() + " was never defined");
        }
        if (!java.util.Objects.equals(values.put(accessor.id(), value), value)) {
            dirty.put(accessor.id(), value);
        }
    }

    /** The values changed since the last call, for the server to send to clients. */
    public Map<Integer, Object> packDirty() {
        // Minecraft returns null when nothing changed, but this stub returns an empty map.
        Map<Integer, Object> packed = new LinkedHashMap<>(dirty);
        dirty.clear();
        return packed;
    }

    public Map<Integer, Object> getAll() {
        return new LinkedHashMap<>(values);
    }

    public void assignValues(Map<Integer, Object> received) {
        // Minecraft also notifies the entity of each updated value, but this stub only stores
        // them.
        values.putAll(received);
    }

    public static final class Builder {
        private final Map<Integer, Object> values = new LinkedHashMap<>();

        public <T> Builder define(EntityDataAccessor<T> accessor, T value) {
            values.put(accessor.id(), value);
            return this;
        }

        public SynchedEntityData build() {
            return new SynchedEntityData(values);
        }
    }
}
