/*
 * Checks that startup is refused when a mod with id automobility is present without the adapter.
 * The test writes a minimal fabric.mod.json into a temporary folder and exposes that folder
 * through a class loader set as the thread's context loader. It resets the Fabric loader and
 * expects loadMods to throw with the refusal message.
 */
package dev.dorletix.pumpsandpistons;

import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.nio.file.Path;

import net.fabricmc.loader.impl.FabricLoaderImpl;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class AdapterPairStartupTest {
    @Test
    void automobilityWithoutTheAdapterStopsStartup(@TempDir Path mods) throws Exception {
        // The manifest sits at the folder root, so the URL class loader below serves it as a
        // top-level resource.
        Files.writeString(mods.resolve("fabric.mod.json"), "{\"schemaVersion\": 1, \"id\": \"automobility\", \"version\": \"1.0\"}");
        Thread thread = Thread.currentThread();
        ClassLoader original = thread.getContextClassLoader();
        try (URLClassLoader withAutomobility = new URLClassLoader(new URL[] {mods.toUri().toURL()}, original)) {
            thread.setContextClassLoader(withAutomobility);
            // Reset before loading so mods are discovered again under the swapped context loader.
            FabricLoaderImpl.INSTANCE.reset();
            IllegalStateException refused = assertThrows(IllegalStateException.class, TestGame::loadMods);
            assertTrue(refused.getMessage().contains("Automobility is installed without"));
        } finally {
            // Restoring the loader and resetting again in finally keeps the fake mod away from
            // later tests in the same JVM, even when an assertion fails.
            thread.setContextClassLoader(original);
            FabricLoaderImpl.INSTANCE.reset();
        }
    }
}
