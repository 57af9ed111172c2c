// Stand-in for Fabric Loader's mod container and metadata: one fabric.mod.json found on the class path, or a built-in mod.
package net.fabricmc.loader.impl;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.JarURLConnection;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.FileSystem;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import net.fabricmc.loader.api.ModContainer;
import net.fabricmc.loader.api.Version;
import net.fabricmc.loader.api.metadata.ModMetadata;

public final class ModContainerImpl implements ModContainer, ModMetadata {
    private static final Map<Path, FileSystem> JAR_FILE_SYSTEMS = new HashMap<>();

    private final String id;
    private final String version;
    private final URL modJson; // null for built-in mods
    private final Map<String, List<String>> entrypoints;
    private final List<String> mixinConfigs;
    private final Set<String> depends;
    private Path root;

    ModContainerImpl(String id, String version, URL modJson, Map<String, List<String>> entrypoints,
                     List<String> mixinConfigs, Set<String> depends) {
        this.id = id;
        this.version = version;
        this.modJson = modJson;
        this.entrypoints = entrypoints;
        this.mixinConfigs = mixinConfigs;
        this.depends = depends;
    }

    static ModContainerImpl builtin(String id, String version) {
        return new ModContainerImpl(id, version, null, Map.of(), List.of(), Set.of());
    }

    /** Reads a fabric.mod.json: id, version, entrypoints, mixins (common and client alike), depends. */
    public static ModContainerImpl parse(URL modJson) {
        JsonObject json;
        try (Reader reader = new InputStreamReader(modJson.openStream(), StandardCharsets.UTF_8)) {
            json = JsonParser.parseReader(reader).getAsJsonObject();
        } catch (IOException e) {
            throw new UncheckedIOException("Cannot read " + modJson, e);
        }
        // Only the presence of the id is checked, while Fabric Loader also rejects ids that break
        // its naming rules.
        if (!json.has("id")) throw new IllegalStateException("No mod id in " + modJson);
        Map<String, List<String>> entrypoints = new LinkedHashMap<>();
        if (json.has("entrypoints")) {
            for (Map.Entry<String, JsonElement> e : json.getAsJsonObject("entrypoints").entrySet()) {
                List<String> classes = new ArrayList<>();
                for (JsonElement entry : e.getValue().getAsJsonArray()) {
                    // The adapter of an object entry is ignored and its value is later loaded as a
                    // plain class name, while Fabric Loader hands it to the named language
                    // adapter.
                    classes.add(entry.isJsonObject() ? entry.getAsJsonObject().get("value").getAsString() : entry.getAsString());
                }
                entrypoints.put(e.getKey(), classes);
            }
        }
        List<String> mixins = new ArrayList<>();
        if (json.has("mixins")) {
            for (JsonElement entry : json.getAsJsonArray("mixins")) {
                mixins.add(entry.isJsonObject() ? entry.getAsJsonObject().get("config").getAsString() : entry.getAsString());
            }
        }
        Set<String> depends = new LinkedHashSet<>();
        // Only the keys are kept, so version ranges are ignored and an absent dependency fails
        // nothing, unlike Fabric Loader.
        if (json.has("depends")) depends.addAll(json.getAsJsonObject("depends").keySet());
        // A missing version becomes 0.0.0 here, while Fabric Loader requires the field and refuses
        // the mod without it.
        String version = json.has("version") ? json.get("version").getAsString() : "0.0.0";
        return new ModContainerImpl(json.get("id").getAsString(), version, modJson, entrypoints, mixins, depends);
    }

    @Override
    public ModMetadata getMetadata() {
        return this;
    }

    @Override
    public String getId() {
        return id;
    }

    @Override
    public Version getVersion() {
        return () -> version;
    }

    public List<String> getEntrypoints(String key) {
        return entrypoints.getOrDefault(key, List.of());
    }

    public List<String> getMixinConfigs() {
        return mixinConfigs;
    }

    public Set<String> getDepends() {
        return depends;
    }

    @Override
    public Optional<Path> findPath(String file) {
        Path root = root();
        if (root == null) return Optional.empty();
        Path path = root.resolve(file.startsWith("/") ? file.substring(1) : file);
        return Files.exists(path) ? Optional.of(path) : Optional.empty();
    }

    /** The folder holding fabric.mod.json, or the root of the jar holding it; null for built-in mods. */
    private synchronized Path root() {
        if (root != null || modJson == null) return root;
        try {
            if ("jar".equals(modJson.getProtocol())) {
                Path jar = Path.of(((JarURLConnection) modJson.openConnection()).getJarFileURL().toURI());
                synchronized (JAR_FILE_SYSTEMS) {
                    FileSystem fs = JAR_FILE_SYSTEMS.get(jar);
                    if (fs == null) JAR_FILE_SYSTEMS.put(jar, fs = FileSystems.newFileSystem(jar));
                    root = fs.getPath("/");
                }
            } else {
                root = Path.of(modJson.toURI()).getParent();
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (URISyntaxException e) {
            throw new IllegalStateException(e);
        }
        return root;
    }

    @Override
    public String toString() {
        return id + " " + version;
    }
}
