/*
 * Wraps one ItemStack and edits it through copies of its meta, keeping beside it the settings
 * saved apart from the item so they can be put back later. Setters change the wrapped stack at
 * once; getItem hands out that same stack, while toItemStack gives a copy. updateFromItem replaces
 * everything from a held item and marks the builder for saving, and clone gives a builder whose
 * stack and lists can change without touching this one.
 */
package me.PM2.AdvancedCrates.rewards;

import com.cryptomorin.xseries.XMaterial;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import me.PM2.AdvancedCrates.nbt.NBTapi;
import me.PM2.AdvancedCrates.utils.Common;

import org.bukkit.Color;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.Damageable;
import org.bukkit.inventory.meta.EnchantmentStorageMeta;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.meta.LeatherArmorMeta;
import org.bukkit.inventory.meta.PotionMeta;

/**
 * Builds an ItemStack and keeps the parts that are saved apart from it: enchantments, potion
 * effects, item flags, glow, NBT tags, skull texture and colour.
 */
public class ItemBuilder implements Cloneable {

	/**
	 * Replaced, not edited, by setItemStack and updateFromItem, so a reference taken earlier from
	 * getItem does not see those changes.
	 */
	private ItemStack item;
	private List<CompressedEnchantment> enchantments = new ArrayList<>();
	private List<CompressedPotionEffect> potionEffects = new ArrayList<>();
	private Set<ItemFlag> itemFlags = new LinkedHashSet<>();
	private boolean glowing = false;
	/**
	 * Empty means no tags; setNBTTags turns null into empty, so reapplyNBTTags never sees null.
	 */
	private String nbtTags = "";
	private String base64texture = "";
	private RGBColor color;
	/**
	 * The item as configured, taken before the AMC tags are added; given out as the reward item.
	 */
	private ItemStack giveConfiguratedItemReward;
	/**
	 * Only updateFromItem sets this to true.
	 */
	private boolean needsToBeSaved = false;

	public ItemBuilder(ItemStack item) {
		this.item = item;
	}

	public ItemBuilder(XMaterial xMaterial) {
		this(xMaterial.parseItem());
	}

	public ItemBuilder getItemBuilder() { return this; }

	public ItemStack getItem() { return item; }

	public ItemStack getItemStack() { return item; }

	/**
	 * A null item (an unknown material) keeps the current one.
	 */
	public void setItemStack(ItemStack item) {
		if (item != null) this.item = item;
	}

	public void setItem(ItemStack item) { setItemStack(item); }

	/**
	 * A copy of the built item, so later changes to this builder do not reach it.
	 */
	public ItemStack toItemStack() { return item.clone(); }

	public ItemMeta getItemMeta() { return item.getItemMeta(); }

	public void setItemMeta(ItemMeta meta) { item.setItemMeta(meta); }

	/**
	 * A null name clears it; & colour codes are translated. Air has no meta, so no name or lore.
	 */
	public ItemBuilder setName(String name) {
		// getItemMeta returns a copy, so each edit ends with setItemMeta or it would be lost.
		ItemMeta meta = getItemMeta();
		if (meta == null) return this;
		meta.setDisplayName(name == null ? null : Common.colorize(name));
		setItemMeta(meta);
		return this;
	}

	public boolean hasDisplayName() { return getItemMeta() != null && getItemMeta().hasDisplayName(); }

	/**
	 * The display name, or "" when the item has none.
	 */
	public String getDisplayName() { return hasDisplayName() ? getItemMeta().getDisplayName() : ""; }

	/**
	 * The display name with § turned back into &, for saving.
	 */
	public String getDisplayNameFromChatColor() { return getDisplayName().replace(Common.COLOR_CHAR, '&'); }

	public List<String> getLores() {
		ItemMeta meta = getItemMeta();
		// A new list each time, so adding to it changes nothing until setLore is called.
		return meta != null && meta.hasLore() ? new ArrayList<>(meta.getLore()) : new ArrayList<>();
	}

	/**
	 * Replaces the lore with these lines.
	 */
	public ItemBuilder setLore(String... lines) {
		return setLore(Arrays.asList(lines));
	}

	public ItemBuilder setLore(List<String> lines) {
		ItemMeta meta = getItemMeta();
		if (meta == null) return this;
		meta.setLore(Common.colorizeList(lines));
		setItemMeta(meta);
		return this;
	}

	public ItemBuilder addLoreLine(String line) {
		List<String> lore = getLores();
		lore.add(line);
		return setLore(lore);
	}

	public void setDamage(int damage) {
		ItemMeta meta = getItemMeta();
		// Newer servers keep damage on the Damageable meta; otherwise the legacy durability field
		// is set, cast to short.
		if (meta instanceof Damageable) {
			((Damageable) meta).setDamage(damage);
			setItemMeta(meta);
		} else item.setDurability((short) damage);
	}

	public List<CompressedEnchantment> getEnchantments() { return enchantments; }

	public void addEnchantment(CompressedEnchantment enchantment) {
		enchantments.add(enchantment);
		// The enchantment is given the whole builder, not just the stack, and is recorded before
		// it is applied.
		enchantment.applyTo(this);
	}

	public List<CompressedPotionEffect> getPotionEffects() { return potionEffects; }

	public void addPotionEffect(CompressedPotionEffect effect) {
		potionEffects.add(effect);
		effect.applyTo(item);
	}

	public void reapplyPotionEffects() {
		for (CompressedPotionEffect effect : potionEffects) effect.applyTo(item);
	}

	public Collection<ItemFlag> getItemFlags() { return itemFlags; }

	public void addItemFlag(ItemFlag flag) {
		itemFlags.add(flag);
		ItemMeta meta = getItemMeta();
		meta.addItemFlags(flag);
		setItemMeta(meta);
	}

	public boolean isGlowing() { return glowing; }

	/**
	 * Glow is a hidden enchantment.
	 */
	public void setGlow(boolean glow) {
		this.glowing = glow;
		ItemMeta meta = getItemMeta();
		if (glow) {
			// LURE at level 1 with level restrictions ignored, hidden by HIDE_ENCHANTS; turning
			// glow off removes both.
			meta.addEnchant(Enchantment.LURE, 1, true);
			meta.addItemFlags(ItemFlag.HIDE_ENCHANTS);
		} else {
			meta.removeEnchant(Enchantment.LURE);
			meta.removeItemFlags(ItemFlag.HIDE_ENCHANTS);
		}
		setItemMeta(meta);
	}

	public String getNBTTags() { return nbtTags; }

	public void setNBTTags(String nbtTags) { this.nbtTags = nbtTags == null ? "" : nbtTags; }

	/**
	 * Puts the stored tag ("name value") on the item.
	 */
	public void reapplyNBTTags() {
		// A null result from NBTapi.applyTo is dropped by setItemStack, leaving the item
		// unchanged.
		if (!nbtTags.isEmpty()) setItemStack(NBTapi.applyTo(item, nbtTags));
	}

	public ItemBuilder addNBT(String key, String value) {
		item = NBTapi.addNBTTag(key, value, item);
		return this;
	}

	public String getBase64texture() { return base64texture; }

	public void setBase64texture(String base64texture) { this.base64texture = base64texture; }

	public boolean isColorable() {
		ItemMeta meta = getItemMeta();
		return meta instanceof LeatherArmorMeta || meta instanceof PotionMeta;
	}

	public RGBColor getColor() { return color; }

	public void setColor(RGBColor color) {
		this.color = color;
		reapplyColor();
	}

	public void reapplyColor() {
		// With no colour set there is nothing to do; meta that is neither leather armour nor a
		// potion is left as it is.
		if (color == null) return;
		ItemMeta meta = getItemMeta();
		// Color.fromRGB needs each part in the range 0 to 255.
		Color c = Color.fromRGB(color.getR(), color.getG(), color.getB());
		if (meta instanceof LeatherArmorMeta) ((LeatherArmorMeta) meta).setColor(c);
		else if (meta instanceof PotionMeta) ((PotionMeta) meta).setColor(c);
		else return;
		setItemMeta(meta);
	}

	public ItemStack getGiveConfiguratedItemReward() { return giveConfiguratedItemReward; }

	public void setGiveConfiguratedItemReward(ItemStack item) { this.giveConfiguratedItemReward = item; }

	public boolean isNeedsToBeSaved() { return needsToBeSaved; }

	/**
	 * Takes over a held item: its name, lore, enchantments, flags and colour come with it.
	 */
	public void updateFromItem(ItemStack stack) {
		item = stack.clone();
		ItemMeta meta = getItemMeta();
		// Enchanted books keep their enchantments as stored enchants, so those are read instead of
		// the normal ones.
		Map<Enchantment, Integer> enchants = meta instanceof EnchantmentStorageMeta ? ((EnchantmentStorageMeta) meta).getStoredEnchants() : meta.getEnchants();
		enchantments = new ArrayList<>();
		enchants.forEach((enchantment, level) -> enchantments.add(new CompressedEnchantment(enchantment, level)));
		potionEffects = new ArrayList<>();
		itemFlags = new LinkedHashSet<>(meta.getItemFlags());
		// Potion effects, glow and NBT tags are reset because they are not read back from the
		// stack; the colour is read only from leather armour.
		glowing = false;
		nbtTags = "";
		if (meta instanceof LeatherArmorMeta) {
			Color c = ((LeatherArmorMeta) meta).getColor();
			color = new RGBColor(c.getRed(), c.getGreen(), c.getBlue());
		}
		// A separate copy, so later edits to item do not change the reward given out.
		giveConfiguratedItemReward = item.clone();
		needsToBeSaved = true;
	}

	@Override
	public ItemBuilder clone() {
		try {
			// The lists and the set are new, but their elements and the colour object are shared
			// with this builder.
			ItemBuilder copy = (ItemBuilder) super.clone();
			copy.item = item.clone();
			copy.enchantments = new ArrayList<>(enchantments);
			copy.potionEffects = new ArrayList<>(potionEffects);
			copy.itemFlags = new LinkedHashSet<>(itemFlags);
			if (giveConfiguratedItemReward != null) copy.giveConfiguratedItemReward = giveConfiguratedItemReward.clone();
			return copy;
		} catch (CloneNotSupportedException e) {
			throw new AssertionError(e);
		}
	}
}
