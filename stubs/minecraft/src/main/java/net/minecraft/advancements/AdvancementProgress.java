// Stand-in for Minecraft's net.minecraft.advancements.AdvancementProgress: which criteria a player has met.
package net.minecraft.advancements;

import java.util.HashSet;
import java.util.Set;

public class AdvancementProgress {
    /**
     * Every criterion is needed here; Minecraft needs one per requirement group.
     */
    private final Set<String> required;
    private final Set<String> done = new HashSet<>();

    public AdvancementProgress(Set<String> required) {
        this.required = Set.copyOf(required);
    }

    public boolean grantProgress(String criterion) {
        return required.contains(criterion) && done.add(criterion);
    }

    public boolean isDone() {
        return !required.isEmpty() && done.containsAll(required);
    }
}
