package net.fabricmc.api;

/**
 * Stand-in of Fabric Loader's client entrypoint ("client" in fabric.mod.json).
 */
public interface ClientModInitializer {
    void onInitializeClient();
}
