// Stand-in for the server's net.minecraft.server.level.EntityPlayer (no Minecraft server here): the
// server-side player behind a CraftPlayer, holding its connection in field "c" as on a 1.20.4 server.
package net.minecraft.server.level;

import net.minecraft.server.network.PlayerConnection;

import org.bukkit.craftbukkit.v1_20_R3.entity.CraftPlayer;

public class EntityPlayer {

	public final PlayerConnection c;

	public EntityPlayer(CraftPlayer player) {
		c = new PlayerConnection(player);
	}
}
