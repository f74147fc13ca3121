// Stand-in of Minecraft 1.21.11's packet buffer (intermediary class_2540, Mojang FriendlyByteBuf), not the game.
package net.minecraft;

import net.fabricmc.loader.impl.game.StandInBuf;

/**
 * The shared stand-in buffer under its intermediary names; readableBytes is Netty's, not remapped.
 */
public class class_2540 extends StandInBuf {
    /** writeBytes */
    public class_2540 method_52983(byte[] src) {
        writeBytes(src);
        return this;
    }

    /** readBytes */
    public class_2540 method_52979(byte[] dst) {
        readBytes(dst);
        return this;
    }
}
