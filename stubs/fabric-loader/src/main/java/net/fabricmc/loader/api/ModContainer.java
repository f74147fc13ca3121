package net.fabricmc.loader.api;

import com.google.gson.JsonObject;

import net.fabricmc.loader.api.metadata.ModMetadata;

/**
 * Stand-in of Fabric Loader's mod container: one fabric.mod.json found on the class path.
 */
public final class ModContainer {
    private final ModMetadata metadata;
    final JsonObject json;

    ModContainer(JsonObject json) {
        this.json = json;
        this.metadata = new ModMetadata(json.get("id").getAsString(), new Version(json.get("version").getAsString()));
    }

    public ModMetadata getMetadata() {
        return metadata;
    }
}
