// Stand-in for Citizens' NPCRegistry (no Minecraft server here): creates NPCs and lists the live ones.
package net.citizensnpcs.api.npc;

import org.bukkit.entity.EntityType;

public interface NPCRegistry extends Iterable<NPC> {

	NPC createNPC(EntityType type, String name);
}
