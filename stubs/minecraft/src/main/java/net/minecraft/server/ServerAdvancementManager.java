// Stand-in for Minecraft's net.minecraft.server.ServerAdvancementManager: every advancement in
// data/<namespace>/advancement/**.json on the classpath whose triggers are all registered.
package net.minecraft.server;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;

import net.minecraft.advancements.Advancement;
import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.advancements.CriterionTrigger;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.locale.Language;
import net.minecraft.resources.Identifier;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ServerAdvancementManager {
    private static final Logger LOGGER = LoggerFactory.getLogger("ServerAdvancementManager");

    private final Map<Identifier, AdvancementHolder> advancements = new LinkedHashMap<>();

    public ServerAdvancementManager() {
        for (Path file : Language.resources("data", path -> path.getNameCount() >= 4
                && path.getName(path.getNameCount() - 2).toString().equals("advancement") && path.toString().endsWith(".json"))) {
            Identifier id = Identifier.fromNamespaceAndPath(file.getName(file.getNameCount() - 3).toString(),
                    file.getFileName().toString().replace(".json", ""));
            try {
                JsonObject json = JsonParser.parseString(Files.readString(file, StandardCharsets.UTF_8)).getAsJsonObject();
                Map<String, CriterionTrigger<?>> criteria = new LinkedHashMap<>();
                for (Map.Entry<String, com.google.gson.JsonElement> criterion : json.getAsJsonObject("criteria").entrySet()) {
                    // Only each criterion's trigger is kept here, and its conditions and the
                    // advancement's display, rewards and requirements are dropped, whereas
                    // Minecraft decodes all of them.
                    Identifier triggerId = Identifier.parse(criterion.getValue().getAsJsonObject().get("trigger").getAsString());
                    CriterionTrigger<?> trigger = BuiltInRegistries.TRIGGER_TYPES.getValue(triggerId);
                    if (trigger == null) {
                        throw new IllegalArgumentException("Unknown trigger " + triggerId);
                    }
                    criteria.put(criterion.getKey(), trigger);
                }
                Optional<Identifier> parent = json.has("parent") ? Optional.of(Identifier.parse(json.get("parent").getAsString())) : Optional.empty();
                advancements.put(id, new AdvancementHolder(id, new Advancement(parent, criteria)));
            } catch (IOException exception) {
                throw new UncheckedIOException(exception);
            } catch (RuntimeException exception) {
                LOGGER.error("Parsing error loading advancement {}: {}", id, exception.getMessage());
            }
        }
    }

    public AdvancementHolder get(Identifier id) {
        return advancements.get(id);
    }

    public Collection<AdvancementHolder> getAllAdvancements() {
        return advancements.values();
    }
}
