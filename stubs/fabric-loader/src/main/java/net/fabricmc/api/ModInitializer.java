package net.fabricmc.api;

/**
 * Stand-in of Fabric Loader's common entrypoint ("main" in fabric.mod.json).
 */
public interface ModInitializer {
    void onInitialize();
}
