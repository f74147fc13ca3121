/*
 * Registers one key-mapping category with the id zmusic:category when the class initializes, for
 * key bindings to share; no instances are made.
 */
package me.brararo.zmusic.ui;

import net.minecraft.client.KeyMapping;
import net.minecraft.resources.Identifier;

public final class ZMusicKeyCategories {
    /**
     * Key category with the id "zmusic:category".
     */
    public static final KeyMapping.Category ZMUSIC_CATEGORY = KeyMapping.Category.register(Identifier.fromNamespaceAndPath("zmusic", "category"));

    private ZMusicKeyCategories() {
    }
}
