// Stand-in for the Bukkit API's org.bukkit.event.world.ChunkUnloadEvent (no Minecraft server here).
package org.bukkit.event.world;

import org.bukkit.Chunk;

public class ChunkUnloadEvent extends ChunkEvent {
	public ChunkUnloadEvent(Chunk chunk) {
		super(chunk);
	}
}
