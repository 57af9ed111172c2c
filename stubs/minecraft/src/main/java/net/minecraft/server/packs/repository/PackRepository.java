// Stand-in for Minecraft's net.minecraft.server.packs.repository.PackRepository: available packs and
// the ones selected, which a user changes.
package net.minecraft.server.packs.repository;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * Packs enter one at a time through addPack here, whereas Minecraft's repository collects them
 * from its pack sources on reload.
 */
public class PackRepository {
    private final Map<String, Pack> available = new LinkedHashMap<>();
    private final Set<String> selected = new LinkedHashSet<>();

    public void addPack(Pack pack) {
        available.put(pack.id(), pack);
        if (pack.defaultEnabled()) {
            selected.add(pack.id());
        }
    }

    public Collection<String> getAvailableIds() {
        return Set.copyOf(available.keySet());
    }

    public Pack getPack(String id) {
        return available.get(id);
    }

    public Collection<String> getSelectedIds() {
        return Set.copyOf(selected);
    }

    /** Selects exactly these packs, keeping the required ones. */
    public void setSelected(Collection<String> ids) {
        selected.clear();
        available.values().stream().filter(Pack::required).forEach(pack -> selected.add(pack.id()));
        ids.stream().filter(available::containsKey).forEach(selected::add);
    }
}
