// Stand-in for Fabric Loader's mixin log adapter: prints sponge-mixin's warnings and errors to standard error.
package net.fabricmc.loader.impl.launch;

import org.spongepowered.asm.logging.Level;
import org.spongepowered.asm.logging.LoggerAdapterAbstract;

public class StandInMixinLogger extends LoggerAdapterAbstract {
    public StandInMixinLogger(String name) {
        super(name);
    }

    @Override
    public String getType() {
        return "Stand-in logger (warnings and errors to stderr)";
    }

    private static boolean shown(Level level) {
        return level.ordinal() <= Level.WARN.ordinal() || Boolean.getBoolean("fabric.stub.mixinVerbose");
    }

    @Override
    public void catching(Level level, Throwable t) {
        log(level, "Caught", t);
    }

    @Override
    public void log(Level level, String message, Object... params) {
        if (!shown(level)) return;
        FormattedMessage formatted = new FormattedMessage(message, params);
        print(level, formatted.getMessage(), formatted.hasThrowable() ? formatted.getThrowable() : null);
    }

    @Override
    public void log(Level level, String message, Throwable t) {
        if (shown(level)) print(level, message, t);
    }

    @Override
    public <T extends Throwable> T throwing(T t) {
        log(Level.WARN, "Throwing", t);
        return t;
    }

    private void print(Level level, String message, Throwable t) {
        synchronized (System.err) {
            System.err.println("[mixin/" + getId() + "] " + level + ": " + message);
            if (t != null) t.printStackTrace();
        }
    }
}
