// Stand-in for Fabric Loader's loader: finds every fabric.mod.json on the class path and runs the entrypoints.
package net.fabricmc.loader.impl;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.lang.reflect.InvocationTargetException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.TreeMap;
import java.util.function.Consumer;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.ModInitializer;
import net.fabricmc.loader.api.FabricLoader;
import net.fabricmc.loader.api.ModContainer;

public final class FabricLoaderImpl implements FabricLoader {
    public static final FabricLoaderImpl INSTANCE = new FabricLoaderImpl();
    /** Entrypoints that finished, as "key/modId/class": each runs at most once per JVM. */
    private static final Set<String> DONE = new HashSet<>();

    private Map<String, ModContainerImpl> mods; // by id; null until discovered
    private ClassLoader classLoader;

    private FabricLoaderImpl() {
    }

    /** Finds the mods again through the thread context class loader (else the system one). */
    public synchronized void discover() {
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        if (loader == null) loader = ClassLoader.getSystemClassLoader();
        Map<String, ModContainerImpl> found = new TreeMap<>();
        for (ModContainerImpl mod : scan(loader)) found.putIfAbsent(mod.getId(), mod);
        found.put("minecraft", ModContainerImpl.builtin("minecraft", "26.1"));
        found.put("java", ModContainerImpl.builtin("java", String.valueOf(Runtime.version().feature())));
        found.put("fabricloader", ModContainerImpl.builtin("fabricloader", "0.0.0+stand-in"));
        classLoader = loader;
        mods = found;
    }

    /** Forgets the mods; the next query discovers them again with the context class loader of that moment. */
    public synchronized void reset() {
        mods = null;
    }

    /** Every fabric.mod.json that this class loader sees, in class path order. */
    public static List<ModContainerImpl> scan(ClassLoader loader) {
        List<ModContainerImpl> found = new ArrayList<>();
        try {
            Enumeration<URL> urls = loader.getResources("fabric.mod.json");
            while (urls.hasMoreElements()) found.add(ModContainerImpl.parse(urls.nextElement()));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return found;
    }

    private synchronized Map<String, ModContainerImpl> mods() {
        if (mods == null) discover();
        return mods;
    }

    @Override
    public boolean isModLoaded(String id) {
        return mods().containsKey(id);
    }

    @Override
    public Optional<ModContainer> getModContainer(String id) {
        return Optional.ofNullable(mods().get(id));
    }

    @Override
    public Collection<ModContainer> getAllMods() {
        return Collections.unmodifiableCollection(mods().values());
    }

    @Override
    public Path getConfigDir() {
        Path dir = Path.of(System.getProperty("fabric.configDir", "config")).toAbsolutePath().normalize();
        try {
            Files.createDirectories(dir);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return dir;
    }

    /** Mods in dependency order (a mod after the mods it depends on), ties by id. */
    public synchronized List<ModContainerImpl> sortedMods() {
        TreeMap<String, ModContainerImpl> left = new TreeMap<>(mods());
        List<ModContainerImpl> sorted = new ArrayList<>();
        while (!left.isEmpty()) {
            ModContainerImpl next = null;
            for (ModContainerImpl mod : left.values()) {
                if (mod.getDepends().stream().noneMatch(d -> !d.equals(mod.getId()) && left.containsKey(d))) {
                    next = mod;
                    break;
                }
            }
            if (next == null) next = left.firstEntry().getValue(); // a cycle: take the lowest id
            sorted.add(next);
            left.remove(next.getId());
        }
        return sorted;
    }

    /** Runs every "main" entrypoint, then every "client" one; each that already finished is skipped. */
    public void runEntrypoints() {
        invokeEntrypoints("main", ModInitializer.class, ModInitializer::onInitialize);
        invokeEntrypoints("client", ClientModInitializer.class, ClientModInitializer::onInitializeClient);
    }

    /**
     * Calls the action on each entrypoint of this key, mods in dependency order. An entrypoint that
     * throws propagates the exception and is not marked done.
     */
    public synchronized <T> void invokeEntrypoints(String key, Class<T> type, Consumer<? super T> action) {
        for (ModContainerImpl mod : sortedMods()) {
            for (String className : mod.getEntrypoints(key)) {
                String done = key + "/" + mod.getId() + "/" + className;
                if (DONE.contains(done)) continue;
                action.accept(type.cast(instantiate(className)));
                DONE.add(done);
            }
        }
    }

    private Object instantiate(String className) {
        try {
            return Class.forName(className, true, classLoader).getDeclaredConstructor().newInstance();
        } catch (InvocationTargetException e) {
            if (e.getCause() instanceof RuntimeException r) throw r;
            if (e.getCause() instanceof Error r) throw r;
            throw new IllegalStateException("Cannot create entrypoint " + className, e.getCause());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot create entrypoint " + className, e);
        }
    }
}
