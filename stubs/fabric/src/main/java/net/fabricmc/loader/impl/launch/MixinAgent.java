// Stand-in for Fabric Loader's game launch (Knot) as far as mixins go: a Java agent that applies the mods' mixins.
package net.fabricmc.loader.impl.launch;

import java.lang.instrument.ClassFileTransformer;
import java.lang.instrument.Instrumentation;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.security.ProtectionDomain;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.fabricmc.loader.impl.FabricLoaderImpl;
import net.fabricmc.loader.impl.ModContainerImpl;

import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.MixinEnvironment.Phase;
import org.spongepowered.asm.mixin.MixinEnvironment.Side;
import org.spongepowered.asm.mixin.FabricUtil;
import org.spongepowered.asm.mixin.Mixins;
import org.spongepowered.asm.mixin.transformer.Config;
import org.spongepowered.asm.mixin.transformer.IMixinTransformer;
import org.spongepowered.asm.service.MixinService;

/**
 * Use as -javaagent:fabric-stub.jar with sponge-mixin (and its ASM, Guava, Gson) and the mods on
 * the class path. Every mixin config named by a fabric.mod.json on the system class path is added,
 * client ones included, since the client runs in the same JVM.
 */
public final class MixinAgent {
    private static final List<String> SKIPPED = List.of(
            "java/", "javax/", "jdk/", "sun/", "com/sun/",
            "org/spongepowered/", "org/objectweb/asm/", "net/fabricmc/loader/impl/");
    private static final List<Throwable> ERRORS = Collections.synchronizedList(new ArrayList<>());
    private static final ThreadLocal<Boolean> BUSY = ThreadLocal.withInitial(() -> false);
    private static volatile List<String> configs = List.of();

    private MixinAgent() {
    }

    public static void premain(String args, Instrumentation instrumentation) throws Exception {
        useStandInServices();
        MixinBootstrap.init();
        for (Phase phase : new Phase[] {Phase.PREINIT, Phase.INIT, Phase.DEFAULT}) {
            MixinEnvironment.getEnvironment(phase).setSide(Side.CLIENT);
        }
        Map<String, String> modOfConfig = new LinkedHashMap<>();
        for (ModContainerImpl mod : FabricLoaderImpl.scan(ClassLoader.getSystemClassLoader())) {
            for (String config : mod.getMixinConfigs()) {
                if (modOfConfig.putIfAbsent(config, mod.getId()) == null) Mixins.addConfiguration(config);
            }
        }
        for (Config config : Mixins.getConfigs()) { // error messages name the mod, as under Fabric
            String modId = modOfConfig.get(config.getName());
            if (modId != null && !config.getConfig().hasDecoration(FabricUtil.KEY_MOD_ID)) {
                config.getConfig().decorate(FabricUtil.KEY_MOD_ID, modId);
            }
        }
        configs = List.copyOf(modOfConfig.keySet());
        Method gotoPhase = MixinEnvironment.class.getDeclaredMethod("gotoPhase", Phase.class);
        gotoPhase.setAccessible(true);
        gotoPhase.invoke(null, Phase.INIT);
        gotoPhase.invoke(null, Phase.DEFAULT);
        if (StandInMixinService.transformerFactory == null) {
            throw new IllegalStateException("sponge-mixin did not hand a transformer factory to the stand-in service");
        }
        IMixinTransformer transformer = StandInMixinService.transformerFactory.createTransformer();
        ClassLoader appLoader = ClassLoader.getSystemClassLoader();
        instrumentation.addTransformer(new ClassFileTransformer() {
            @Override
            public byte[] transform(ClassLoader loader, String name, Class<?> redefined, ProtectionDomain domain, byte[] bytes) {
                if (loader != appLoader || name == null || redefined != null || skipped(name) || BUSY.get()) return null;
                BUSY.set(true); // classes that sponge-mixin itself loads meanwhile pass untouched
                try {
                    String dotted = name.replace('/', '.');
                    byte[] result = transformer.transformClassBytes(dotted, dotted, bytes);
                    return result == bytes ? null : result;
                } catch (Throwable t) {
                    // The JVM drops exceptions thrown here silently, so they are printed and kept.
                    ERRORS.add(t);
                    synchronized (System.err) {
                        System.err.println("[mixin agent] Mixin failed on " + name.replace('/', '.') + ", class loaded without its mixins:");
                        t.printStackTrace();
                    }
                    return null;
                } finally {
                    BUSY.set(false);
                }
            }
        });
    }

    /**
     * sponge-mixin's own jar also lists services (LaunchWrapper's, ModLauncher's) that fail here, and
     * ServiceLoader takes them first when sponge-mixin comes before this jar on the class path. So the
     * mixin service is named through the system property mixin.service, and the global property
     * service is set into MixinService before its first use.
     */
    private static void useStandInServices() throws ReflectiveOperationException {
        if (System.getProperty("mixin.service") == null) {
            System.setProperty("mixin.service", StandInMixinService.class.getName());
        }
        Method getInstance = MixinService.class.getDeclaredMethod("getInstance");
        getInstance.setAccessible(true);
        Field propertyService = MixinService.class.getDeclaredField("propertyService");
        propertyService.setAccessible(true);
        propertyService.set(getInstance.invoke(null), new StandInGlobalPropertyService());
    }

    private static boolean skipped(String name) {
        for (String prefix : SKIPPED) {
            if (name.startsWith(prefix)) return true;
        }
        return false;
    }

    /** The mixin configs added at start, in class path order. */
    public static List<String> configs() {
        return configs;
    }

    /** Every error that mixin application raised so far (each was also printed to stderr). */
    public static List<Throwable> errors() {
        return List.copyOf(ERRORS);
    }
}
