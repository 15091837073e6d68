// Stand-in for CraftBukkit's CraftMetaEnchantedBook: the enchantments a book stores.
package org.bukkit.craftbukkit.v1_20_R3.inventory;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.meta.EnchantmentStorageMeta;

public class CraftMetaEnchantedBook extends CraftMetaItem implements EnchantmentStorageMeta {
	private final Map<Enchantment, Integer> stored = new LinkedHashMap<>();

	CraftMetaEnchantedBook() {}

	/**
	 * This gives a copy that can be changed. CraftBukkit gives an immutable map, so code that
	 * writes to the result works here but throws there.
	 */
	@Override
	public Map<Enchantment, Integer> getStoredEnchants() { return new LinkedHashMap<>(stored); }

	@Override
	public boolean addStoredEnchant(Enchantment ench, int level, boolean ignoreLevelRestriction) {
		if (!ignoreLevelRestriction && (level < ench.getStartLevel() || level > ench.getMaxLevel())) return false;
		Integer old = stored.put(ench, level);
		return old == null || old != level;
	}

	@Override
	protected List<Object> fields() {
		List<Object> fields = super.fields();
		fields.add(stored);
		return fields;
	}

	@Override
	protected void copyFrom(CraftMetaItem m) {
		super.copyFrom(m);
		stored.putAll(((CraftMetaEnchantedBook) m).stored);
	}
}
