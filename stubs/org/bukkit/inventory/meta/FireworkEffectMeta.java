// Stand-in for the Bukkit API's org.bukkit.inventory.meta.FireworkEffectMeta (no Minecraft server here).
package org.bukkit.inventory.meta;

import org.bukkit.FireworkEffect;

public interface FireworkEffectMeta extends ItemMeta {
	void setEffect(FireworkEffect effect);
}
