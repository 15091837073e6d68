// Stand-in for Citizens' NPC (no Minecraft server here): a named non-player character standing at a
// location, shown through an ordinary entity of the stand-in world.
package net.citizensnpcs.api.npc;

import org.bukkit.Location;

public interface NPC {

	int getId();

	/** Where the NPC stands, or was last spawned when it is not spawned. */
	Location getStoredLocation();

	boolean spawn(Location location);

	/** Despawns the NPC and removes it from its registry. */
	void destroy();
}
