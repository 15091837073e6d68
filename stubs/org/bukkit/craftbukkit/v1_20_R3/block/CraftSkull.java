// Stand-in for CraftBukkit's CraftSkull: the state of a placed head, whose owner is a GameProfile in
// `profile` (XSeries' SkullUtils looks the field up by reflection, as on a server).
package org.bukkit.craftbukkit.v1_20_R3.block;

import org.bukkit.block.Block;

import com.mojang.authlib.GameProfile;

public class CraftSkull extends CraftBlockState {
	@SuppressWarnings("unused")
	private GameProfile profile;

	public CraftSkull(Block block) {
		super(block);
	}
}
