/*
 * Fabric entry point whose initializer body is empty.
 */
package me.brararo.zmusic;

import net.fabricmc.api.ModInitializer;

public class ZMusicMod implements ModInitializer {
    @Override
    public void onInitialize() {
    }
}
