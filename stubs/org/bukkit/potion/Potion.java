// Stand-in for the Bukkit API's legacy org.bukkit.potion.Potion (no Minecraft server here).
package org.bukkit.potion;

import java.util.Collection;
import java.util.List;

import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.PotionMeta;

@Deprecated
public class Potion {
	private final PotionType type;
	private final int level;
	private final boolean splash, extended;

	public Potion(PotionType type, int level, boolean splash, boolean extended) {
		if (level < 1 || level > type.getMaxLevel()) throw new IllegalArgumentException("Level must be 1 to " + type.getMaxLevel() + " for this potion");
		this.type = type;
		this.level = level;
		this.splash = splash;
		this.extended = extended;
	}

	public static Potion fromItemStack(ItemStack item) {
		if (item.getType() != Material.POTION && item.getType() != Material.SPLASH_POTION) throw new IllegalArgumentException("item is not a potion");
		PotionData data = ((PotionMeta) item.getItemMeta()).getBasePotionData();
		return new Potion(data.getType(), data.isUpgraded() ? 2 : 1, item.getType() == Material.SPLASH_POTION, data.isExtended());
	}

	public void apply(ItemStack to) {
		PotionMeta meta = (PotionMeta) to.getItemMeta();
		meta.setBasePotionData(new PotionData(type, extended, level == 2));
		to.setItemMeta(meta);
	}

	/** The effect the potion type gives, with the game's base durations (none for instant or effect-less types). */
	public Collection<PotionEffect> getEffects() {
		PotionEffectType effect = type.getEffectType();
		if (effect == null) return List.of();
		// Worked out here rather than by Bukkit's potion brewer: a level 1 splash potion gives
		// 3600 * 3 / 4 = 2700 ticks.
		int duration = type == PotionType.INSTANT_HEAL || type == PotionType.INSTANT_DAMAGE ? 1 : (extended ? 9600 : level == 2 ? 1800 : 3600) * (splash ? 3 : 4) / 4;
		return List.of(new PotionEffect(effect, duration, level - 1));
	}

	public int getLevel() { return level; }
	public PotionType getType() { return type; }
	public boolean hasExtendedDuration() { return extended; }
	public boolean isSplash() { return splash; }

	public ItemStack toItemStack(int amount) {
		ItemStack item = new ItemStack(splash ? Material.SPLASH_POTION : Material.POTION, amount);
		apply(item);
		return item;
	}
}
