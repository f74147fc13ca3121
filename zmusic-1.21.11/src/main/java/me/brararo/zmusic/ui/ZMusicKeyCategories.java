/*
 * Holds one shared category constant built from the identifier zmusic:category; the private
 * constructor prevents instances.
 */
package me.brararo.zmusic.ui;

import net.minecraft.class_2960;
import net.minecraft.class_304;

public final class ZMusicKeyCategories {
    public static final class_304.class_11900 ZMUSIC_CATEGORY = class_304.class_11900.method_74698(class_2960.method_60655("zmusic", "category"));

    private ZMusicKeyCategories() {
    }
}
