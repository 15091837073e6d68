// Stand-in for CraftBukkit's CraftMetaSkull: a head's owner, kept as a GameProfile in `profile`
// (XSeries' SkullUtils sets the field and calls setProfile by reflection, as on a server).
package org.bukkit.craftbukkit.v1_20_R3.inventory;

import java.util.List;
import java.util.Objects;

import org.bukkit.OfflinePlayer;
import org.bukkit.inventory.meta.SkullMeta;

import com.mojang.authlib.GameProfile;

public class CraftMetaSkull extends CraftMetaItem implements SkullMeta {
	private GameProfile profile;

	CraftMetaSkull() {}

	@SuppressWarnings("unused")
	private void setProfile(GameProfile profile) { this.profile = profile; }

	@Override
	public boolean setOwningPlayer(OfflinePlayer owner) {
		profile = owner == null ? null : new GameProfile(owner.getUniqueId(), owner.getName());
		return true;
	}

	@Override
	protected List<Object> fields() {
		List<Object> fields = super.fields();
		fields.add(profile == null ? null : Objects.hash(profile.getId(), profile.getName(), profile.getProperties()));
		return fields;
	}

	@Override
	protected void copyFrom(CraftMetaItem m) {
		super.copyFrom(m);
		profile = ((CraftMetaSkull) m).profile;
	}
}
