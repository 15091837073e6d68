// Stand-in for Item-NBT-API's NBTItem (shaded as de.tr7zw.advancedcrates.nbtapi; no Minecraft server here).
// The tags live in the item meta's customTags map of the stand-in server, so they stay on the item
// through clone, give and place. As upstream, it works on a copy: getItem() returns the tagged item.
package de.tr7zw.advancedcrates.nbtapi;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import net.minecraft.nbt.NBTTagCompound;

import org.bukkit.Material;
import org.bukkit.craftbukkit.v1_20_R3.inventory.CraftMetaItem;
import org.bukkit.inventory.ItemStack;

public class NBTItem {

	private final ItemStack item;

	public NBTItem(ItemStack item) {
		if (item == null || item.getType() == Material.AIR || item.getAmount() <= 0)
			throw new NullPointerException("ItemStack can't be null/air/amount of 0!");
		this.item = item.clone();
	}

	private static Map<String, Object> tags(ItemStack stack) {
		return ((CraftMetaItem) stack.getItemMeta()).customTags;
	}

	private void set(String key, Object value) {
		CraftMetaItem meta = (CraftMetaItem) item.getItemMeta();
		meta.customTags.put(key, value);
		item.setItemMeta(meta);
	}

	public ItemStack getItem() {
		return item.clone();
	}

	/** The item's tag compound, or null when it has no tags. */
	public Object getCompound() {
		Map<String, Object> tags = tags(item);
		return tags.isEmpty() ? null : new NBTTagCompound(new LinkedHashMap<>(tags));
	}

	public boolean hasNBTData() {
		return !tags(item).isEmpty();
	}

	public Set<String> getKeys() {
		return new LinkedHashSet<>(tags(item).keySet());
	}

	public Boolean hasKey(String key) {
		return tags(item).containsKey(key);
	}

	/** As in NBT, a missing key or a tag of another type reads as "". */
	public String getString(String key) {
		Object value = tags(item).get(key);
		return value instanceof String ? (String) value : "";
	}

	public void setString(String key, String value) {
		set(key, value);
	}

	public void setInteger(String key, Integer value) {
		set(key, value);
	}

	public void setLong(String key, Long value) {
		set(key, value);
	}

	public void setDouble(String key, Double value) {
		set(key, value);
	}

	/** Stored as its JSON text, as upstream does. */
	public void setObject(String key, Object value) {
		set(key, value instanceof String ? NBTTagCompound.quote((String) value) : String.valueOf(value));
	}

	/** Copies this item's custom tags onto the given item in place. */
	public void mergeCustomNBT(ItemStack target) {
		if (target == null || target.getType() == Material.AIR)
			throw new NullPointerException("ItemStack can't be null/Air!");
		CraftMetaItem meta = (CraftMetaItem) target.getItemMeta();
		meta.customTags.putAll(tags(item));
		target.setItemMeta(meta);
	}
}
