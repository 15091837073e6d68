// Stand-in for the Bukkit API's org.bukkit.inventory.ItemStack (no Minecraft server here).
package org.bukkit.inventory;

import java.util.Map;
import java.util.Objects;

import org.bukkit.Material;
import org.bukkit.craftbukkit.v1_20_R3.inventory.CraftMetaItem;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.meta.Damageable;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.material.MaterialData;

public class ItemStack implements Cloneable {
	private Material type;
	private int amount;
	private ItemMeta meta;

	public ItemStack(Material type) {
		this(type, 1);
	}

	public ItemStack(Material type, int amount) {
		this.type = type;
		this.amount = amount;
	}

	public Material getType() { return type; }
	public int getAmount() { return amount; }
	public void setAmount(int amount) { this.amount = amount; }
	public int getMaxStackSize() { return type.getMaxStackSize(); }

	@Deprecated
	public MaterialData getData() { return new MaterialData(type, (byte) getDurability()); }

	@Deprecated
	public short getDurability() {
		return meta instanceof Damageable ? (short) ((Damageable) meta).getDamage() : 0;
	}

	@Deprecated
	public void setDurability(short durability) {
		ItemMeta m = getItemMeta();
		if (m instanceof Damageable) {
			((Damageable) m).setDamage(durability);
			setItemMeta(m);
		}
	}

	/** A copy of the item's meta; a new, empty one when the item has none (null for air). */
	public ItemMeta getItemMeta() {
		return meta == null ? CraftMetaItem.forMaterial(type) : meta.clone();
	}

	public boolean hasItemMeta() {
		return meta != null && !((CraftMetaItem) meta).isEmpty();
	}

	public boolean setItemMeta(ItemMeta itemMeta) {
		meta = itemMeta == null || type.isAir() ? null : itemMeta.clone();
		// Always true here; Bukkit returns false when the meta does not fit the material.
		return true;
	}

	public Map<Enchantment, Integer> getEnchantments() {
		return meta == null ? Map.of() : meta.getEnchants();
	}

	public void addUnsafeEnchantment(Enchantment ench, int level) {
		ItemMeta m = getItemMeta();
		// For air m is null and this throws, where Bukkit skips the enchantment.
		m.addEnchant(ench, level, true);
		setItemMeta(m);
	}

	public boolean isSimilar(ItemStack stack) {
		if (stack == null) return false;
		if (stack == this) return true;
		return type == stack.type && hasItemMeta() == stack.hasItemMeta() && (!hasItemMeta() || meta.equals(stack.meta));
	}

	@Override
	public boolean equals(Object obj) {
		return obj instanceof ItemStack && amount == ((ItemStack) obj).amount && isSimilar((ItemStack) obj);
	}

	@Override
	public int hashCode() {
		return Objects.hash(type, amount, hasItemMeta() ? meta : null);
	}

	@Override
	public ItemStack clone() {
		try {
			ItemStack copy = (ItemStack) super.clone();
			if (meta != null) copy.meta = meta.clone();
			return copy;
		} catch (CloneNotSupportedException e) {
			throw new Error(e);
		}
	}

	@Override
	public String toString() {
		return "ItemStack{" + type + " x " + amount + (hasItemMeta() ? ", " + meta : "") + "}";
	}
}
