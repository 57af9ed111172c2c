// Stand-in for Fabric Loader's net.fabricmc.api.ClientModInitializer: the "client" entrypoint, written from the mods' initializers.
package net.fabricmc.api;

public interface ClientModInitializer {
    void onInitializeClient();
}
