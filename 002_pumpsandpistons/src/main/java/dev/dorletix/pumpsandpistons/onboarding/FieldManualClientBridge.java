package dev.dorletix.pumpsandpistons.onboarding;

/// Holds the client-side action that opens the field manual; a no-op until one is registered.
public final class FieldManualClientBridge {
    /**
     * Volatile, so an opener registered on one thread is seen by open() on another.
     */
    private static volatile Runnable opener = () -> {};

    private FieldManualClientBridge() {}

    public static void register(Runnable clientOpener) {
        // Rejecting null keeps open() from ever failing on a missing opener.
        if (clientOpener == null) throw new IllegalArgumentException("clientOpener");
        opener = clientOpener;
    }

    public static void open() {
        opener.run();
    }
}
