// Stand-in for Citizens' NPCLeftClickEvent (no Minecraft server here): a player left-clicked an NPC.
package net.citizensnpcs.api.event;

import net.citizensnpcs.api.npc.NPC;

import org.bukkit.entity.Player;

public class NPCLeftClickEvent extends NPCClickEvent {

	public NPCLeftClickEvent(NPC npc, Player clicker) {
		super(npc, clicker);
	}
}
