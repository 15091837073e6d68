// Stand-in for the server's net.minecraft.server.network.PlayerConnection (no Minecraft server here):
// a stand-in player's connection.
package net.minecraft.server.network;

import org.bukkit.craftbukkit.v1_20_R3.entity.CraftPlayer;

public class PlayerConnection extends ServerCommonPacketListenerImpl {

	public PlayerConnection(CraftPlayer player) {
		super(player);
	}
}
