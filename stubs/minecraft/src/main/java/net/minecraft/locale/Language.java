// Stand-in for Minecraft's net.minecraft.locale.Language: translations from every
// assets/*/lang/en_us.json on the classpath, merged in classpath order.
package net.minecraft.locale;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.FileSystem;
import java.nio.file.FileSystemNotFoundException;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

public final class Language {
    private static Language instance;

    private final Map<String, String> entries;

    private Language(Map<String, String> entries) {
        this.entries = entries;
    }

    public static synchronized Language getInstance() {
        if (instance == null) {
            // Always English, loaded once and kept: the LanguageManager's selected code is never
            // read, whereas Minecraft replaces the instance when the client loads another
            // language.
            instance = new Language(load("en_us"));
        }
        return instance;
    }

    public String getOrDefault(String key, String fallback) {
        return entries.getOrDefault(key, fallback);
    }

    public boolean has(String key) {
        return entries.containsKey(key);
    }

    private static Map<String, String> load(String locale) {
        Map<String, String> entries = new HashMap<>();
        for (Path file : resources("assets", path -> path.getNameCount() >= 3
                && path.getName(path.getNameCount() - 2).toString().equals("lang")
                && path.getFileName().toString().equals(locale + ".json"))) {
            try (var reader = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
                JsonObject json = JsonParser.parseReader(reader).getAsJsonObject();
                // Values are stored as written, while Minecraft also rewrites %d and %f style
                // placeholders to %s as it loads them.
                json.entrySet().forEach(entry -> entries.put(entry.getKey(), entry.getValue().getAsString()));
            } catch (IOException exception) {
                throw new UncheckedIOException(exception);
            }
        }
        return entries;
    }

    /**
     * Every file under each classpath root's folder that matches, for folders in directories and
     * jars alike. Also used for the data files the server loads.
     */
    public static List<Path> resources(String folder, java.util.function.Predicate<Path> filter) {
        try {
            ClassLoader loader = Thread.currentThread().getContextClassLoader();
            Enumeration<URL> roots = (loader != null ? loader : Language.class.getClassLoader()).getResources(folder);
            java.util.ArrayList<Path> found = new java.util.ArrayList<>();
            while (roots.hasMoreElements()) {
                Path root = toPath(roots.nextElement().toURI());
                try (Stream<Path> walk = Files.walk(root)) {
                    walk.filter(Files::isRegularFile).filter(filter).sorted().forEach(found::add);
                }
            }
            return found;
        } catch (IOException | java.net.URISyntaxException exception) {
            throw new IllegalStateException("Cannot list " + folder + " on the classpath", exception);
        }
    }

    private static Path toPath(URI uri) throws IOException {
        if (!"jar".equals(uri.getScheme())) {
            return Path.of(uri);
        }
        FileSystem jar;
        try {
            jar = FileSystems.getFileSystem(uri);
        } catch (FileSystemNotFoundException missing) {
            jar = FileSystems.newFileSystem(uri, Map.of());
        }
        return jar.provider().getPath(uri);
    }
}
