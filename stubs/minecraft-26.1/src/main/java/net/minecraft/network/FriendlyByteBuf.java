package net.minecraft.network;

import net.fabricmc.loader.impl.game.StandInBuf;

/**
 * Stand-in of the game's network buffer (not the game): writeBytes, readBytes and readableBytes
 * of the shared stand-in buffer.
 */
public final class FriendlyByteBuf extends StandInBuf {
}
