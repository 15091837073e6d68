// Stand-in for the Bukkit API's org.bukkit.inventory.meta.ItemMeta (no Minecraft server here).
package org.bukkit.inventory.meta;

import java.util.List;
import java.util.Map;
import java.util.Set;

import org.bukkit.attribute.Attribute;
import org.bukkit.attribute.AttributeModifier;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.ItemFlag;

import com.google.common.collect.Multimap;

public interface ItemMeta extends Cloneable {
	boolean hasDisplayName();
	String getDisplayName();
	void setDisplayName(String name);
	boolean hasLore();
	List<String> getLore();
	void setLore(List<String> lore);
	boolean hasCustomModelData();
	int getCustomModelData();
	void setCustomModelData(Integer data);
	boolean hasEnchants();
	Map<Enchantment, Integer> getEnchants();
	boolean addEnchant(Enchantment ench, int level, boolean ignoreLevelRestriction);
	boolean removeEnchant(Enchantment ench);
	void addItemFlags(ItemFlag... itemFlags);
	void removeItemFlags(ItemFlag... itemFlags);
	Set<ItemFlag> getItemFlags();
	void setUnbreakable(boolean unbreakable);
	boolean hasAttributeModifiers();
	Multimap<Attribute, AttributeModifier> getAttributeModifiers();
	boolean addAttributeModifier(Attribute attribute, AttributeModifier modifier);
	ItemMeta clone();
}
