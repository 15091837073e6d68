// Stand-in for the Bukkit API's org.bukkit.inventory.meta.FireworkMeta (no Minecraft server here).
package org.bukkit.inventory.meta;

import java.util.List;

import org.bukkit.FireworkEffect;

public interface FireworkMeta extends ItemMeta {
	void addEffect(FireworkEffect effect);
	void addEffects(Iterable<FireworkEffect> effects);
	List<FireworkEffect> getEffects();
	int getPower();
	void setPower(int power);
}
