// Stand-in for Minecraft's net.minecraft.world.level.storage.loot.LootTable: the block loot tables
// in data/<namespace>/loot_table/blocks/<path>.json, read in their vanilla shape: pools of item
// entries and set_count functions, whose block_state_property conditions are checked.
package net.minecraft.world.level.storage.loot;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;

public final class LootTable {
    public static final LootTable EMPTY = new LootTable(new JsonArray());

    private final JsonArray pools;

    private LootTable(JsonArray pools) {
        this.pools = pools;
    }

    /** The table of a block, or EMPTY when its mod ships none. */
    public static LootTable forBlock(Identifier block) {
        String path = "data/" + block.getNamespace() + "/loot_table/blocks/" + block.getPath() + ".json";
        try (InputStream in = Thread.currentThread().getContextClassLoader().getResourceAsStream(path)) {
            if (in == null) {
                return EMPTY;
            }
            JsonObject json = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
            return new LootTable(json.has("pools") ? json.getAsJsonArray("pools") : new JsonArray());
        } catch (IOException exception) {
            throw new UncheckedIOException(exception);
        }
    }

    /**
     * Unlike Minecraft, which picks entries by weight on each of a pool's rolls and runs every
     * loot function, this stub takes each minecraft:item entry of each passing pool once and
     * applies only set_count. It ignores rolls, weights and entries that are not items.
     */
    public List<ItemStack> getRandomItems(BlockState state) {
        List<ItemStack> drops = new ArrayList<>();
        for (JsonElement pool : pools) {
            if (!conditionsHold(pool.getAsJsonObject(), state)) {
                continue;
            }
            for (JsonElement entryElement : pool.getAsJsonObject().getAsJsonArray("entries")) {
                JsonObject entry = entryElement.getAsJsonObject();
                if (!entry.get("type").getAsString().equals("minecraft:item")) {
                    continue;
                }
                Item item = BuiltInRegistries.ITEM.getValue(Identifier.parse(entry.get("name").getAsString()));
                int count = 1;
                if (entry.has("functions")) {
                    for (JsonElement function : entry.getAsJsonArray("functions")) {
                        JsonObject object = function.getAsJsonObject();
                        if (object.get("function").getAsString().equals("minecraft:set_count") && conditionsHold(object, state)) {
                            // Only a plain number is read here, and the add flag is ignored.
                            // Minecraft also accepts number providers such as uniform ranges,
                            // which make getAsInt throw in this stub.
                            count = object.get("count").getAsInt();
                        }
                    }
                }
                if (item != null) {
                    drops.add(new ItemStack(item, count));
                }
            }
        }
        return drops;
    }

    /** Only block_state_property conditions can fail here; the rest hold for a player's break. */
    private static boolean conditionsHold(JsonObject owner, BlockState state) {
        if (!owner.has("conditions")) {
            return true;
        }
        for (JsonElement element : owner.getAsJsonArray("conditions")) {
            JsonObject condition = element.getAsJsonObject();
            if (!condition.get("condition").getAsString().equals("minecraft:block_state_property")) {
                continue;
            }
            for (Map.Entry<String, JsonElement> wanted : condition.getAsJsonObject("properties").entrySet()) {
                boolean matches = false;
                for (Property<?> property : state.getBlock().getStateDefinition().getProperties()) {
                    if (property.getName().equals(wanted.getKey())) {
                        matches = nameOf(property, state).equals(wanted.getValue().getAsString());
                    }
                }
                if (!matches) {
                    return false;
                }
            }
        }
        return true;
    }

    private static <T extends Comparable<T>> String nameOf(Property<T> property, BlockState state) {
        return property.getName(state.getValue(property));
    }
}
