// Stand-in for Fabric API's net.fabricmc.fabric.api.event.Event: a list of listeners called through one invoker.
package net.fabricmc.fabric.api.event;

public abstract class Event<T> {
    /** Calls the listeners registered so far; rebuilt on every register. */
    protected volatile T invoker;

    public final T invoker() {
        return invoker;
    }

    public abstract void register(T listener);
}
