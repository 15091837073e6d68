// Stand-in for CraftBukkit's CraftMetaItem: the meta of an item (name, lore, enchantments, flags...),
// plus `customTags`, the item's custom NBT tags that the Item-NBT-API stand-in reads and writes.
package org.bukkit.craftbukkit.v1_20_R3.inventory;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.bukkit.Material;
import org.bukkit.attribute.Attribute;
import org.bukkit.attribute.AttributeModifier;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.inventory.meta.Damageable;
import org.bukkit.inventory.meta.ItemMeta;

import com.google.common.collect.LinkedHashMultimap;
import com.google.common.collect.Multimap;

public class CraftMetaItem implements ItemMeta, Damageable {
	public final Map<String, Object> customTags = new LinkedHashMap<>();

	private String displayName;
	private List<String> lore;
	private Integer customModelData;
	private final Map<Enchantment, Integer> enchants = new LinkedHashMap<>();
	private final Set<ItemFlag> flags = EnumSet.noneOf(ItemFlag.class);
	private boolean unbreakable;
	private int damage;
	private final Multimap<Attribute, AttributeModifier> attributes = LinkedHashMultimap.create();

	/** The kind of meta the game gives items of this material (null for air). */
	public static CraftMetaItem forMaterial(Material type) {
		// Only heads, potions, tipped arrows, firework rockets and stars, enchanted books and
		// leather armour get their own kind of meta here. CraftBukkit has kinds for many more
		// materials, such as books, banners, maps and spawn eggs, which get plain CraftMetaItem in
		// this stub.
		if (type.isAir()) return null;
		String n = type.name();
		if (n.endsWith("_HEAD") || n.endsWith("_SKULL")) return n.contains("WALL") || type == Material.PISTON_HEAD ? new CraftMetaItem() : new CraftMetaSkull();
		if (n.endsWith("POTION") || type == Material.TIPPED_ARROW) return new CraftMetaPotion();
		if (type == Material.FIREWORK_ROCKET) return new CraftMetaFirework();
		if (type == Material.FIREWORK_STAR) return new CraftMetaCharge();
		if (type == Material.ENCHANTED_BOOK) return new CraftMetaEnchantedBook();
		if (n.startsWith("LEATHER_") && type != Material.LEATHER_HORSE_ARMOR) return new CraftMetaLeatherArmor();
		return new CraftMetaItem();
	}

	/** Everything equals, hashCode and isEmpty compare; the kinds of meta add their own fields. */
	protected List<Object> fields() {
		return new ArrayList<>(Arrays.asList(displayName, lore, customModelData, enchants, flags, unbreakable, damage, attributes, customTags));
	}

	public boolean isEmpty() { return equals(blank()); }

	@Override
	public boolean hasDisplayName() { return displayName != null && !displayName.isEmpty(); }

	@Override
	public String getDisplayName() { return displayName == null ? "" : displayName; }

	@Override
	public void setDisplayName(String name) { displayName = name; }

	@Override
	public boolean hasLore() { return lore != null && !lore.isEmpty(); }

	@Override
	public List<String> getLore() { return lore == null ? null : new ArrayList<>(lore); }

	@Override
	public void setLore(List<String> lore) { this.lore = lore == null || lore.isEmpty() ? null : new ArrayList<>(lore); }

	@Override
	public boolean hasCustomModelData() { return customModelData != null; }

	@Override
	public int getCustomModelData() {
		if (customModelData == null) throw new IllegalStateException("We don't have CustomModelData! Check hasCustomModelData first!");
		return customModelData;
	}

	@Override
	public void setCustomModelData(Integer data) { customModelData = data; }

	@Override
	public boolean hasEnchants() { return !enchants.isEmpty(); }

	/**
	 * This gives a copy that can be changed. CraftBukkit gives an immutable map, so writing to the
	 * result works here but throws there.
	 */
	@Override
	public Map<Enchantment, Integer> getEnchants() { return new LinkedHashMap<>(enchants); }

	@Override
	public boolean addEnchant(Enchantment ench, int level, boolean ignoreLevelRestriction) {
		if (!ignoreLevelRestriction && (level < ench.getStartLevel() || level > ench.getMaxLevel())) return false;
		Integer old = enchants.put(ench, level);
		return old == null || old != level;
	}

	@Override
	public boolean removeEnchant(Enchantment ench) { return enchants.remove(ench) != null; }

	@Override
	public void addItemFlags(ItemFlag... itemFlags) { flags.addAll(Arrays.asList(itemFlags)); }

	@Override
	public void removeItemFlags(ItemFlag... itemFlags) { flags.removeAll(Arrays.asList(itemFlags)); }

	@Override
	public Set<ItemFlag> getItemFlags() { return EnumSet.copyOf(flags); }

	@Override
	public void setUnbreakable(boolean unbreakable) { this.unbreakable = unbreakable; }

	@Override
	public boolean hasAttributeModifiers() { return !attributes.isEmpty(); }

	/**
	 * This gives a changeable copy, where CraftBukkit gives an immutable multimap.
	 */
	@Override
	public Multimap<Attribute, AttributeModifier> getAttributeModifiers() { return hasAttributeModifiers() ? LinkedHashMultimap.create(attributes) : null; }

	@Override
	public boolean addAttributeModifier(Attribute attribute, AttributeModifier modifier) {
		for (AttributeModifier m : attributes.values())
			if (m.getUniqueId().equals(modifier.getUniqueId())) throw new IllegalArgumentException("Cannot register AttributeModifier. Modifier is already applied! " + modifier);
		return attributes.put(attribute, modifier);
	}

	@Override
	public int getDamage() { return damage; }

	@Override
	public void setDamage(int damage) { this.damage = damage; }

	@Override
	public CraftMetaItem clone() {
		CraftMetaItem clone = blank();
		clone.copyFrom(this);
		return clone;
	}

	/** Takes over the other meta's fields as copies; the kinds of meta copy their own fields too. */
	protected void copyFrom(CraftMetaItem m) {
		displayName = m.displayName;
		lore = m.lore == null ? null : new ArrayList<>(m.lore);
		customModelData = m.customModelData;
		enchants.putAll(m.enchants);
		flags.addAll(m.flags);
		unbreakable = m.unbreakable;
		damage = m.damage;
		attributes.putAll(m.attributes);
		customTags.putAll(copyTags(m.customTags));
	}

	private CraftMetaItem blank() {
		try {
			return getClass().getDeclaredConstructor().newInstance();
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	/** A deep copy of nested tag maps and lists, so the copy's tags change apart from the original's. */
	@SuppressWarnings("unchecked")
	private static <T> T copyTags(T value) {
		if (value instanceof Map) {
			Map<Object, Object> copy = new LinkedHashMap<>();
			((Map<Object, Object>) value).forEach((k, v) -> copy.put(k, copyTags(v)));
			return (T) copy;
		}
		if (value instanceof List) {
			List<Object> copy = new ArrayList<>();
			for (Object v : (List<Object>) value) copy.add(copyTags(v));
			return (T) copy;
		}
		return value;
	}

	/**
	 * Metas of different classes are never equal here. CraftBukkit compares the shared fields and
	 * counts a kind's own fields only when they are set, so there a plain meta can equal, for
	 * example, a skull meta that has no owner.
	 */
	@Override
	public boolean equals(Object o) {
		return o != null && o.getClass() == getClass() && ((CraftMetaItem) o).fields().equals(fields());
	}

	@Override
	public int hashCode() { return fields().hashCode(); }

	@Override
	public String toString() { return getClass().getSimpleName() + fields(); }
}
