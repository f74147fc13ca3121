package net.fabricmc.loader.api;

/**
 * Stand-in of Fabric Loader's mod version: the version string of fabric.mod.json.
 */
public final class Version {
    private final String friendly;

    Version(String friendly) {
        this.friendly = friendly;
    }

    public String getFriendlyString() {
        return friendly;
    }
}
