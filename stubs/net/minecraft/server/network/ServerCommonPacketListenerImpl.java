// Stand-in for the server's net.minecraft.server.network.ServerCommonPacketListenerImpl (no Minecraft
// server here): sending a packet ("b" on a 1.20.4 server) shows it to the stand-in player.
package net.minecraft.server.network;

import net.minecraft.network.protocol.Packet;

import org.bukkit.craftbukkit.v1_20_R3.entity.CraftPlayer;

public abstract class ServerCommonPacketListenerImpl {

	protected final CraftPlayer player;

	protected ServerCommonPacketListenerImpl(CraftPlayer player) {
		this.player = player;
	}

	public void b(Packet<?> packet) {
		player.show(packet.toString());
	}
}
