// Stand-in of Fabric API's packet sender (1.21.11, intermediary names), not Fabric API.
package net.fabricmc.fabric.api.networking.v1;

/**
 * Handed to the join event; the mod uses nothing of it.
 */
public interface PacketSender {
}
