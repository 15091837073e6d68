// Stand-in for the Bukkit API's org.bukkit.inventory.meta.PotionMeta (no Minecraft server here).
package org.bukkit.inventory.meta;

import java.util.List;

import org.bukkit.Color;
import org.bukkit.potion.PotionData;
import org.bukkit.potion.PotionEffect;

public interface PotionMeta extends ItemMeta {
	void setBasePotionData(PotionData data);
	PotionData getBasePotionData();
	List<PotionEffect> getCustomEffects();
	boolean addCustomEffect(PotionEffect effect, boolean overwrite);
	boolean hasColor();
	Color getColor();
	void setColor(Color color);
}
