/*
 * Writes an item builder's state into a SimpleConfig under a path prefix, rebuilds an item from
 * such a section, and tests whether items players hold match this builder's item as a crate key.
 * When the path is empty, saveItem and most of loadItem use root keys; otherwise they prefix the
 * path with a dot. loadItem reads the keys that saveItem writes in a fixed order, keeps a clone of
 * the finished item as the configured reward, and then tags the live item with AMC NBT strings.
 * The matching methods read the builder's current item through getItem and compare type, name,
 * lore, enchantments and an NBT key, each gated by a crate flag.
 */
package me.PM2.AdvancedCrates.rewards;

import com.cryptomorin.xseries.SkullUtils;
import com.cryptomorin.xseries.XMaterial;
import com.cryptomorin.xseries.XPotion;
import com.google.common.base.Enums;
import com.google.common.base.Strings;
import com.google.common.collect.Multimap;

import de.tr7zw.advancedcrates.nbtapi.NBTItem;
import de.tr7zw.advancedcrates.nbtapi.utils.MinecraftVersion;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import javax.annotation.Nullable;

import me.PM2.AdvancedCrates.config.SimpleConfig;
import me.PM2.AdvancedCrates.cratesHandler.Crate;
import me.PM2.AdvancedCrates.utils.Utils;
import me.PM2.AdvancedCrates.utils.VersionUtils;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.math.NumberUtils;
import org.bukkit.Color;
import org.bukkit.FireworkEffect;
import org.bukkit.Material;
import org.bukkit.attribute.Attribute;
import org.bukkit.attribute.AttributeModifier;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.Player;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.Damageable;
import org.bukkit.inventory.meta.FireworkMeta;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.meta.PotionMeta;
import org.bukkit.inventory.meta.SkullMeta;
import org.bukkit.potion.Potion;
import org.bukkit.potion.PotionData;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionType;

/**
 * Adds config persistence and key matching on top of ItemBuilder, working on the builder's item
 * and meta.
 */
public class SaveableItemBuilder extends ItemBuilder{

  public SaveableItemBuilder(ItemStack item) {
    super(item);
  }

  public SaveableItemBuilder(XMaterial xMaterial) {
    super(xMaterial);
  }

	/**
	 * Writes each property under path. The location argument is not read. Properties the item
	 * lacks, such as name, enchantments, potion effects, lores, NBT tags and item flags, are set
	 * to null, which removes the key from a Bukkit config, so saving again to a reused path leaves
	 * no stale entries.
	 */
	public void saveItem(SimpleConfig cfg, String path, boolean location){
		
		// The try covers any failure while matching the material through XMaterial; the catch
		// writes the raw Bukkit material name and MaterialData, as the else branch does.
		try{
			if(XMaterial.matchXMaterial(getItemStack().getType().name()).isPresent()){
				XMaterial xMaterial = XMaterial.matchXMaterial(getItemStack());
			cfg.set(path.equals("") ? "Material" : path + ".Material", xMaterial.name());
			cfg.set(path.equals("") ? "Damage" : path + ".Damage", xMaterial.getData() != 0 || VersionUtils.Version.v1_13.isServerVersionOrLater() ? null : xMaterial.getData());
			} else {
				cfg.set(path.equals("") ? "Material" : path + ".Material", getItemStack().getType().toString());
				cfg.set(path.equals("") ? "Damage" : path + ".Damage", getItemStack().getData());
			}
		} catch (Exception e2){
			cfg.set(path.equals("") ? "Material" : path + ".Material", getItemStack().getType().toString());
			cfg.set(path.equals("") ? "Damage" : path + ".Damage", getItemStack().getData());
		}

		// Base64Texture is written only for a non-empty texture, and loadItem applies it only to
		// player heads.
		if(getBase64texture() != null && !getBase64texture().equals("")) {
		  cfg.set(path.equals("") ? "Base64Texture" : path + ".Base64Texture", getBase64texture());
    }
			
		cfg.set(path.equals("") ? "Glow" : path + ".Glow", isGlowing());
		
		cfg.set(path.equals("") ? "Amount" : path + ".Amount", getItemStack().getAmount());
		
		// On 1.13 and later, the damage from Damageable meta overwrites the Damage value written
		// in the material block above.
		if(VersionUtils.Version.v1_13.isServerVersionOrLater() && getItemMeta() instanceof Damageable){
			cfg.set(path.equals("") ? "Damage" : path + ".Damage", ((Damageable)getItemMeta()).getDamage());
		}
		
		if(!hasDisplayName()) cfg.set(path.equals("") ? "Name" : path + ".Name", null);
		else cfg.set(path.equals("") ? "Name" : path + ".Name", getDisplayNameFromChatColor());
		
		if(!getEnchantments().isEmpty()){
			ArrayList<String> enchants = new ArrayList<>();
			// Each entry uses CompressedEnchantment.toString, which is the form loadItem parses
			// back with CompressedEnchantment.fromString.
			for(CompressedEnchantment e : getEnchantments()){
				enchants.add(e.toString());
			}
			cfg.set(path.equals("") ? "Enchantments" : path + ".Enchantments", enchants);
		} else cfg.set(path.equals("") ? "Enchantments" : path + ".Enchantments", null);

		if(!getPotionEffects().isEmpty()){
			ArrayList<String> potions = new ArrayList<>();
			for(CompressedPotionEffect e : getPotionEffects()){
				potions.add(e.toString());
			}
			cfg.set(path.equals("") ? "PotionEffects" : path + ".PotionEffects", potions);
		} else cfg.set(path.equals("") ? "PotionEffects" : path + ".PotionEffects", null);

		if(!getLores().isEmpty()){
			cfg.set(path.equals("") ? "Lores" : path + ".Lores", Utils.fromColor(getLores()));
		} else cfg.set(path.equals("") ? "Lores" : path + ".Lores", null);

		if(!getNBTTags().isEmpty()){
			cfg.set(path.equals("") ? "NBTtags" : path + ".NBTtags", getNBTTags());
		} else cfg.set(path.equals("") ? "NBTtags" : path + ".NBTtags", null);

		if(!getItemFlags().isEmpty()){
			ArrayList<String> flags = new ArrayList<>();
			for(ItemFlag flag : getItemFlags()){
				flags.add(flag.name());
			}	
			cfg.set(path.equals("") ? "ItemFlags" : path + ".ItemFlags", flags);
		} else cfg.set(path.equals("") ? "ItemFlags" : path + ".ItemFlags", null);

		// RGB is split into three integer keys; loadItem reads them back and uses 0 for any
		// component that is missing or not an integer.
		if(isColorable() && getColor() != null){
			cfg.set(path.equals("") ? "ColorRed" : path + ".ColorRed", getColor().getR());
			cfg.set(path.equals("") ? "ColorGreen" : path + ".ColorGreen", getColor().getG());
			cfg.set(path.equals("") ? "ColorBlue" : path + ".ColorBlue", getColor().getB());
		}

		if (XMaterial.supports(13)) {
			Multimap<Attribute, AttributeModifier> attribs = getItemMeta().getAttributeModifiers();

			if (null != attribs) {
				// Each modifier is stored under Attributes.<attribute name> with its UUID, name,
				// amount and operation name, so loadItem can rebuild it with the same id.
				for (Map.Entry<Attribute, AttributeModifier> entry : attribs.entries()) {
					String basePath = path.equals("") ? "Attributes." + entry.getKey().name() + '.' : path + ".Attributes." + entry.getKey().name() + '.';
					AttributeModifier modifier = entry.getValue();

					cfg.set(basePath + "Id", modifier.getUniqueId().toString());
					cfg.set(basePath + "Name", modifier.getName());
					cfg.set(basePath + "Amount", modifier.getAmount());
					cfg.set(basePath + "Operation", modifier.getOperation().name());
					// Slot is optional; when it is absent, loadItem falls back to HAND.
					if (modifier.getSlot() != null)
						cfg.set(basePath + "Slot", modifier.getSlot().name());
				}
			}
		}
		
		// Effects are indexed 0, 1, 2… under Firework. Each index holds Type, Flicker, Trail and
		// Colors.Base/Fade lists of "r, g, b" strings; for example, pure red becomes "255, 0, 0",
		// which parseColor reads back.
		if(getItemMeta() instanceof FireworkMeta){
			FireworkMeta fireworkMeta = (FireworkMeta) getItemMeta();
			cfg.set(path + ".Power", fireworkMeta.getPower());
			
			int i = 0;
			for(FireworkEffect firework : fireworkMeta.getEffects()) {
				cfg.set(path + ".Firework." + i + ".Type", firework.getType().name());

				// An existing section at this index is reused, so a save to the same path updates
				// that entry in place.
				ConfigurationSection section = cfg.isConfigurationSection(path + ".Firework." + i) ? cfg.getConfigurationSection(path + ".Firework." + i) : cfg.createSection(path + ".Firework." + i);
				section.set("Flicker", firework.hasFlicker());
				section.set("Trail", firework.hasTrail());
				
				List<Color> colors = firework.getColors(), fadecolors = firework.getFadeColors();

				List<String> colorsList = new ArrayList<>(colors.size()), fadecolorsList = new ArrayList<>(fadecolors.size());
				// createSection puts a fresh Colors section at this key, so color lists from an
				// earlier save at this index do not carry over.
				ConfigurationSection colorsSection = section.createSection("Colors");

				for (Color color : colors) {
					colorsList.add(color.getRed() + ", " + color.getGreen() + ", " + color.getBlue());
				}
				colorsSection.set("Base", colorsList);

				for (Color color : fadecolors) {
					fadecolorsList.add(color.getRed() + ", " + color.getGreen() + ", " + color.getBlue());
				}
				colorsSection.set("Fade", fadecolorsList);
				
				i++;
			}
		}
		
		if(getItemMeta() instanceof PotionMeta){
			// On 1.9 and later, custom effects are stored as "TYPE, duration, amplifier" and the
			// base as "TYPE, extended, upgraded"; a long swiftness base, for example, becomes
			// "SPEED, true, false". Older servers use the legacy Potion API, and only when the
			// durability is non-zero.
			if(XMaterial.supports(9)){
				PotionMeta potionMeta = (PotionMeta) getItemMeta();
				List<PotionEffect> potions = potionMeta.getCustomEffects();

				List<String> potionsList = new ArrayList<>(potions.size());

				for(PotionEffect potion : potions) potionsList.add(potion.getType().getName() + ", " + potion.getDuration() + ", " + potion.getAmplifier());

				cfg.set(path + ".CustomEffects", potionsList);

				PotionData data = potionMeta.getBasePotionData();
				cfg.set(path + ".BaseEffect", data.getType().name() + ", " + data.isExtended() + ", " + data.isUpgraded());

				// asRGB packs the color into one int, which loadItem turns back into a color with
				// Color.fromRGB.
				if (potionMeta.hasColor()) cfg.set(path + ".Color", potionMeta.getColor().asRGB());
			}
			
			else if(getItem().getDurability() != 0) {
				Potion potion = Potion.fromItemStack(getItem());
				cfg.set(path + ".Level", potion.getLevel());
				// In the legacy form, the third value is the splash flag, and loadItem passes it
				// to the splash parameter of the Potion constructor.
				cfg.set(path + ".BaseEffect", potion.getType().name() + ", " + potion.hasExtendedDuration() + ", " + potion.isSplash());
			}
		}
		// Custom model data is saved only on 1.14 and later, and only when it is non-zero.
		if(MinecraftVersion.isAtLeastVersion(MinecraftVersion.MC1_14_R1)){
			if(getItemMeta().hasCustomModelData()) {
				int customModelData = getItemMeta().getCustomModelData();
				String cfgPath = path.equals("") ? "CustomModelData" : path + ".CustomModelData";
				if (MinecraftVersion.isAtLeastVersion(MinecraftVersion.MC1_11_R1)) {
					if (customModelData != 0) {
						cfg.set(cfgPath, customModelData);
					}
				}

			}
		}
		
	}
	
	/**
	 * Treats the loaded item as a reward, so the NBT step at the end of loadItem writes the
	 * AMC.Reward and AMC.FullReward tags.
	 */
	public boolean loadItem(SimpleConfig cfg, String path){
		return loadItem(cfg, path, true);
	}
	
	/**
	 * Returns false without touching the builder when neither Material nor Item exists at path;
	 * otherwise it rebuilds the item and returns true. The base stack is set first because every
	 * later step reads or replaces its meta. The reward clone is taken after all meta steps but
	 * before the AMC NBT tagging.
	 */
	public boolean loadItem(SimpleConfig cfg, String path, boolean isReward){
		
		short customData = 0;
		
		// Material takes precedence; Item is accepted as an alternate key, and both are resolved
		// through Utils.getItem.
		if(!cfg.contains(path.equals("") ? "Material" : path + ".Material")){
			if(!cfg.contains(path.equals("") ? "Item" : path + ".Item")){
				return false;
			} else setItemStack(Utils.getItem(cfg.getString(path.equals("") ? "Item" : path + ".Item")));
		} else setItemStack(Utils.getItem(cfg.getString(path.equals("") ? "Material" : path + ".Material")));

		if(cfg.contains(path.equals("") ? "NBTtags" : path + ".NBTtags")){
			if(cfg.get(path.equals("") ? "NBTtags" : path + ".NBTtags").getClass() == ArrayList.class){
				List<String> tagList = cfg.getStringList(path.equals("") ? "NBTtags" : path + ".NBTtags");
				ItemStack oldStack = getItem().clone();
				for(String nbt : tagList){
				}

				ItemStack newStack = new ItemStack(getItem().getType());
				NBTItem former = new NBTItem(oldStack);
				former.mergeCustomNBT(newStack);
				NBTItem newNbt = new NBTItem(newStack);
				Object compound = newNbt.getCompound();
				
				if(compound != null) setNBTTags(compound.toString());
			} else {
				// A scalar NBTtags value is cast to String; a value of another type throws
				// ClassCastException, which is printed, and loading continues without tags.
				try{
					setNBTTags((String) cfg.get(path.equals("") ? "NBTtags" : path + ".NBTtags"));	
				} catch (Exception e){
					e.printStackTrace();
				}
			}
			
			reapplyNBTTags();
		}

		if(cfg.contains(path.equals("") ? "Damage" : path + ".Damage")){
			if(customData == 0){
				// Damage is applied only when it parses as an integer and is non-zero, so "0" or
				// text leaves the stack's damage as it is.
				if(Utils.isInteger(cfg.getString(path.equals("") ? "Damage" : path + ".Damage"))){
					int damage = Integer.parseInt(cfg.getString(path.equals("") ? "Damage" : path + ".Damage"));
					if(damage != 0)	setDamage(damage);
				}
			}
		}

		if(!cfg.contains(path.equals("") ? "Name" : path + ".Name")) setName(null);
		setName(cfg.getString(path.equals("") ? "Name" : path + ".Name"));

		if(cfg.contains(path.equals("") ? "Lores" : path + ".Lores")){
			// Each stored line goes through addLoreLine in list order.
			for(String e : cfg.getStringList(path.equals("") ? "Lores" : path + ".Lores")){
				addLoreLine(e);
			}
		}
		if(cfg.contains(path.equals("") ? "Enchantments" : path + ".Enchantments")){
			for(String e : cfg.getStringList(path.equals("") ? "Enchantments" : path + ".Enchantments")){
				try{
					addEnchantment(CompressedEnchantment.fromString(e));	
				} catch (Exception e2){
					// An entry that cannot be parsed is reported and skipped, so the remaining
					// enchantments still load.
					System.out.println(e + " is not formatted enchant;level or either the enchant is not a valid enchantment or the level is not a number.");
				}
			}
		}

		// Glow, or its alternate key Enchanted, applies only when no enchantments were loaded.
		// Glow is read when both keys exist, and a value that Utils.isBoolean rejects is ignored.
		if((cfg.contains(path.equals("") ? "Glow" : path + ".Glow") && getEnchantments().isEmpty())
				|| (cfg.contains(path.equals("") ? "Enchanted" : path + ".Enchanted") && getEnchantments().isEmpty())){
			String val = cfg.getString(path.equals("") ? cfg.contains(path.equals("") ? "Glow" : path + ".Glow") ? "Glow" : "Enchanted" : path + (cfg.contains(path.equals("") ? "Glow" : path + ".Glow") ? ".Glow" : ".Enchanted"));
			if(Utils.isBoolean(val)) setGlow(Boolean.parseBoolean(val));
		}
		
		if(cfg.contains(path.equals("") ? "PotionEffects" : path + ".PotionEffects")){
			for(String e : cfg.getStringList(path.equals("") ? "PotionEffects" : path + ".PotionEffects")){
				try{
					addPotionEffect(CompressedPotionEffect.fromString(e));	
				} catch (Exception e2){
					e2.printStackTrace();
				}
			}
		}
		
		if(cfg.contains(path.equals("") ? "ItemFlags" : path + ".ItemFlags")){
			for(String s : cfg.getStringList(path.equals("") ? "ItemFlags" : path + ".ItemFlags")){
				try{
					// valueOf throws for an unknown flag name, and that entry is skipped silently.
					addItemFlag(ItemFlag.valueOf(s));
				} catch (Exception ignored){ }
			}
		}
		// Attribute names are uppercased before lookup, and unknown names are skipped. A missing
		// Id gets a random UUID, a missing or unknown Operation becomes ADD_NUMBER, and a missing
		// or unknown Slot becomes HAND.
		if (MinecraftVersion.isAtLeastVersion(MinecraftVersion.MC1_13_R1)) {
			ConfigurationSection attributesSection = cfg.getConfigurationSection(path.equals("") ? "Attributes" : path + ".Attributes");

			ItemMeta meta = getItemMeta();
			if (attributesSection != null) {
				for (String stringAttribute : attributesSection.getKeys(false)) {
					Attribute attribute = Enums.getIfPresent(Attribute.class, stringAttribute.toUpperCase(Locale.ENGLISH)).orNull();
					if (attribute == null)
						continue;
					String idString = attributesSection.getString(stringAttribute + ".Id");
					UUID id = idString != null ? UUID.fromString(idString) : UUID.randomUUID();

					AttributeModifier modifier = new AttributeModifier(
							id,
							attributesSection.getString(stringAttribute + ".Name"),
							attributesSection.getDouble(stringAttribute + ".Amount"),
							Enums.getIfPresent(AttributeModifier.Operation.class, attributesSection.getString(stringAttribute + ".Operation", "ADD_NUMBER")).or(AttributeModifier.Operation.ADD_NUMBER),
							Enums.getIfPresent(EquipmentSlot.class, attributesSection.contains(stringAttribute + ".Slot") ? attributesSection.getString(stringAttribute + ".Slot") : "HAND").or(EquipmentSlot.HAND)
					);

					// A modifier is added only when the meta has none for that attribute yet, so
					// an attribute the item already carries is not stacked with the saved one.
					if (!meta.hasAttributeModifiers() || (meta.hasAttributeModifiers() && !meta.getAttributeModifiers().containsKey(attribute))) {
						meta.addAttributeModifier(attribute, modifier);
					}
				}
				// The edited meta is written back once, after every attribute has been processed.
				setItemMeta(meta);
			}
		}
		
		if(cfg.contains(path.equals("") ? "Amount" : path + ".Amount")){
			String amount = cfg.getString(path.equals("") ? "Amount" : path + ".Amount");
			// An amount that is not an integer leaves the stack amount unchanged.
			if(Utils.isInteger(amount)) getItemStack().setAmount(Integer.parseInt(amount));
		}
		
		// Only ColorRed gates this block. Missing or non-integer components become 0, so ColorRed
		// 200 with no other keys yields (200, 0, 0).
		if(cfg.contains(path.equals("") ? "ColorRed" : path + ".ColorRed") && isColorable()){
			
			int red = 0;
			int green = 0;
			int blue = 0;
			
			String sred = cfg.getString(path.equals("") ? "ColorRed" : path + ".ColorRed");
			String sgreen = cfg.getString(path.equals("") ? "ColorGreen" : path + ".ColorGreen");
			String sblue = cfg.getString(path.equals("") ? "ColorBlue" : path + ".ColorBlue");
			
			if(Utils.isInteger(sred)) red = Integer.parseInt(sred);
			if(Utils.isInteger(sgreen)) green = Integer.parseInt(sgreen);
			if(Utils.isInteger(sblue)) blue = Integer.parseInt(sblue);
			
			setColor(new RGBColor(red, green, blue));
		}
		
		if(getItemMeta() instanceof FireworkMeta){
			FireworkMeta fireworkMeta = (FireworkMeta) getItemMeta();
			// getInt returns 0 when Power is absent, so a firework without that key gets power 0.
			final int power = cfg.getInt(path + ".Power");
			fireworkMeta.setPower(power);

			ConfigurationSection allFireworksSection = cfg.getConfigurationSection(path + ".Firework");
			if (allFireworksSection != null){
				// Each effect gets its own builder, so it carries only its own colors and fades.
				for (String stringFirework : allFireworksSection.getKeys(false)) {
					FireworkEffect.Builder currentFirework = FireworkEffect.builder();
					ConfigurationSection fireworkSection = cfg.getConfigurationSection(path + ".Firework." + stringFirework);
					currentFirework.flicker(fireworkSection.getBoolean("Flicker"));
					currentFirework.trail(fireworkSection.getBoolean("Trail"));
					// The type is uppercased before lookup, and an unknown name falls back to
					// STAR.
					currentFirework.with(Enums.getIfPresent(FireworkEffect.Type.class, fireworkSection.getString("Type").toUpperCase(Locale.ENGLISH)).or(FireworkEffect.Type.STAR));

					ConfigurationSection colorSection = fireworkSection.getConfigurationSection("Colors");
					List<String> baseStrings = colorSection.getStringList("Base");
					List<Color> base = new ArrayList<>(baseStrings.size());
					for (String s : baseStrings) base.add(parseColor(s));
					currentFirework.withColor(base);

					List<String> fadeStrings = colorSection.getStringList("Fade");
					List<Color> fade = new ArrayList<>(fadeStrings.size());
					for (String s : fadeStrings) fade.add(parseColor(s));
					currentFirework.withFade(fade);

					// addEffect appends to the effects the meta already has.
					fireworkMeta.addEffect(currentFirework.build());
				}
			}
			setItemMeta(fireworkMeta);
		}
		
		if(getItemMeta() instanceof PotionMeta){
			if(XMaterial.supports(9)){
				PotionMeta potionMeta = (PotionMeta) getItemMeta();
				for(String potionEffect : cfg.getStringList(path + ".CustomEffects")){
					// The true flag lets a parsed effect replace an existing custom effect of the
					// same type.
					potionMeta.addCustomEffect(XPotion.parseEffect(potionEffect).getEffect(), true);
				}
				
				String baseEffect = cfg.getString(path + ".BaseEffect");
				
				if(!Strings.isNullOrEmpty(baseEffect)){
					// The base is "TYPE, extended, upgraded". For example, "speed, true" gives
					// SPEED, extended, and not upgraded, because there is no third part; an
					// unknown type becomes UNCRAFTABLE.
					String[] args = StringUtils.split(baseEffect, ',');
					PotionType potionType = Enums.getIfPresent(
							PotionType.class, args[0].trim().toUpperCase(Locale.ENGLISH)
					).or(PotionType.UNCRAFTABLE);
					boolean extended = args.length != 1 && Boolean.parseBoolean(args[1].trim());
					boolean upgraded = args.length > 2 && Boolean.parseBoolean(args[2].trim());

					potionMeta.setBasePotionData(new PotionData(potionType, extended, upgraded));
				}
				if(cfg.contains(path + ".Color")){
					potionMeta.setColor(Color.fromRGB(cfg.getInt(path + ".Color")));
				}
				
				setItemMeta(potionMeta);
			}
			else if(cfg.contains(path + ".Level")){
				int level = cfg.getInt(path + ".Level");
				String baseEffect = cfg.getString(path + ".BaseEffect");

				if(!Strings.isNullOrEmpty(baseEffect)){
					String[] args = StringUtils.split(baseEffect, ',');
					PotionType potionType = Enums.getIfPresent(
							PotionType.class, args[0].trim().toUpperCase(Locale.ENGLISH)
					).or(PotionType.SLOWNESS);
					boolean extended = args.length != 1 && Boolean.parseBoolean(args[1].trim());
					boolean upgraded = args.length > 2 && Boolean.parseBoolean(args[2].trim());

					Potion potion = new Potion(potionType, level, upgraded, extended);
					setItem(potion.toItemStack(getItemStack().getAmount()));
				}
			}
		}
		
		// On 1.14 and later, a non-zero value is set as custom model data. From 1.11 up to 1.14,
		// it is written as durability on an unbreakable item instead, and a value of 0 is ignored
		// in both cases.
		if(cfg.contains(path.equals("") ? "CustomModelData" : path + ".CustomModelData")){

			int customModelData = cfg.getInt(path.equals("") ? "CustomModelData" : path + ".CustomModelData");
			
            if(MinecraftVersion.isAtLeastVersion(MinecraftVersion.MC1_14_R1)){
            	if(customModelData != 0){
            		ItemMeta meta = getItemMeta();
					meta.setCustomModelData(customModelData);
            		setItemMeta(meta);
            	}
            } else if(MinecraftVersion.isAtLeastVersion(MinecraftVersion.MC1_11_R1)) {

                if (customModelData != 0) {
					// Older versions fall back to the durability value on an unbreakable item
					getItemStack().setDurability((short) customModelData);

					ItemMeta meta = getItemMeta();
					meta.setUnbreakable(true);
					setItemMeta(meta);
                }
            }
		}
		// The texture is stored only for player heads and is applied through SkullUtils.applySkin
		// when the meta is SkullMeta and the texture is non-empty.
		if(cfg.contains(path.equals("") ? "Base64Texture" : path + ".Base64Texture") && XMaterial.matchXMaterial(getItem()) == XMaterial.PLAYER_HEAD){
			setBase64texture(cfg.getString(path.equals("") ? "Base64Texture" : path + ".Base64Texture"));
			if(getItemMeta() instanceof SkullMeta && getBase64texture() != null && !getBase64texture().equals("")){
				getItem().setItemMeta(SkullUtils.applySkin(getItem().getItemMeta(), getBase64texture()));
			}
		}
		
		reapplyPotionEffects();
		
		reapplyColor();

		// Cloned before the AMC tags below are written, so the configured reward item carries none
		// of them.
		super.setGiveConfiguratedItemReward(getItem().clone());

		// Air stacks are not tagged and are left as they are.
		if(getItem().getType() != Material.AIR){
			NBTItem nbti = new NBTItem(getItem());
			boolean nbtDisabled = false;
			// A crate key can opt out of the reward tags via KeyCrate.NBTEnabled
			if (!path.isEmpty() && path.equalsIgnoreCase("KeyCrate")) {
				if (cfg.contains("KeyCrate.NBTEnabled")) {
					nbtDisabled = !cfg.getBoolean("KeyCrate.NBTEnabled");
				}
			}
			if (!nbtDisabled) {
				if (isReward) {
					// Existing tags are kept. AMC.Reward stores the path with the prize prefix
					// removed, so "Prizes.3" becomes "3", while AMC.FullReward keeps "Prizes.3".
					if (!nbti.hasKey("AMC.Reward")) {
						nbti.setString("AMC.Reward",
								path.replace("Prizes.", "").replace("BestPrizes.", ""));
					}
					if (!nbti.hasKey("AMC.FullReward")) {
						nbti.setString("AMC.FullReward", path);
					}
				} else {
					// A non-reward item gets an empty AMC.MonthlyCrate marker instead of the
					// reward tags.
					if (!nbti.hasKey("AMC.MonthlyCrate")) {
						nbti.setString("AMC.MonthlyCrate", "");
					}
				}
			}

			// The tags reach the builder only through setItem with the stack from nbti.getItem().
			setItem(nbti.getItem());
		}
		return true;
	}

	/**
	 * Turns an "r, g, b" string into a color. Null or empty input gives BLACK, and fewer than
	 * three comma-separated parts give WHITE. Whitespace is removed first, and any non-numeric
	 * part becomes 0, so "255, x, 10" gives (255, 0, 10). Values outside 0–255 make Color.fromRGB
	 * throw.
	 */
	private Color parseColor(@Nullable String rgb){
		if(Strings.isNullOrEmpty(rgb)) return Color.BLACK;
		String[] args = StringUtils.split(StringUtils.deleteWhitespace(rgb), ',');

		if(args.length < 3) return Color.WHITE;
		int r = NumberUtils.toInt(args[0], 0);
		int g = NumberUtils.toInt(args[1], 0);
		int b = NumberUtils.toInt(args[2], 0);
		return Color.fromRGB(r,g,b);
	}

	/**
	 * Scans the player's inventory contents with the crate's four match flags and returns true on
	 * the first matching stack.
	 */
	public boolean hasKeyInInventory(Player player, Crate crate, boolean checkArmor) {
		if (!checkArmor) {
			for ( ItemStack stack : player.getInventory().getContents() ) {
				if (keyMatchesToStack(stack, crate.isKeyNeedsNameMatch(),crate.isKeyNeedsLoreMatch(),crate.isKeyNeedsEnchantsMatch(),crate.isKeyNeedsNBTMatch())) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Null, air, and stacks without a display name never match, even when name matching is off.
	 * The material type must always match, and each other check runs only when its flag is set.
	 */
	public boolean keyMatchesToStack(ItemStack stack, boolean keyNeedsNameMatch, boolean keyNeedsLoreMatch, boolean keyNeedsEnchantsMatch, boolean keyNeedsNBTMatch) {
		if (stack != null && stack.getType() != Material.AIR) {
			ItemStack key = getItem();
			if (stack != null && stack.hasItemMeta() && stack.getItemMeta().hasDisplayName()) {
				boolean typeMatches = (key.getType() == stack.getType());
				boolean nameMatches = (!keyNeedsNameMatch || keyNameMatches(stack));
				boolean loreMatches = (!keyNeedsLoreMatch || keyLoreMatches(stack));
				boolean enchantsMatch = (!keyNeedsEnchantsMatch || keyEnchantsMatch(stack));
				boolean nbtMatches = (!keyNeedsNBTMatch || keyNBTMatch(stack));
				return (typeMatches && nameMatches && loreMatches && enchantsMatch && nbtMatches);
			}
			return false;
		}
		return false;
	}

	/**
	 * Both items must agree on whether they have meta. If the key has a display name, the stack's
	 * name must equal it exactly, case included; a key without a name accepts any stack that also
	 * has meta.
	 */
	private boolean keyNameMatches(ItemStack stack) {
		if ((getItem().hasItemMeta() && !stack.hasItemMeta()) || (
				!getItem().hasItemMeta() && stack.hasItemMeta()))
			return false;
		if (getItem().hasItemMeta() && getItem().getItemMeta().hasDisplayName()) {
			if (stack.hasItemMeta() && stack.getItemMeta().hasDisplayName())
				return getItem().getItemMeta().getDisplayName().equals(stack.getItemMeta().getDisplayName());
			return false;
		}
		return true;
	}

	/**
	 * Each key lore line must equal the stack line at the same index, ignoring case, and extra
	 * stack lines are allowed. A shorter stack lore makes get(i) throw, which returns false; for
	 * example, key ["A","B"] against stack ["a","b","c"] matches.
	 */
	private boolean keyLoreMatches(ItemStack stack) {
		if ((getItem().hasItemMeta() && !stack.hasItemMeta()) || (
				!getItem().hasItemMeta() && stack.hasItemMeta()))
			return false;
		if (getItem().hasItemMeta() && getItem().getItemMeta().hasLore()) {
			if (stack.hasItemMeta() && stack.getItemMeta().hasLore()) {
				for (int i = 0; i < getItem().getItemMeta().getLore().size(); i++) {
					try {
						if (!stack.getItemMeta().getLore().get(i).equalsIgnoreCase(getItem().getItemMeta().getLore().get(i)))
							return false;
					} catch (Exception localException) {
						return false;
					}
				}
				return true;
			}
			return false;
		}
		return true;
	}

	/**
	 * Both items must carry an AC.Crate string and the values must be equal; if either side lacks
	 * the key, it does not match.
	 */
	private boolean keyNBTMatch(ItemStack stack) {
		NBTItem nbt = new NBTItem(stack);
		NBTItem compare = new NBTItem(getItem());
		if (nbt.hasKey("AC.Crate") && compare.hasKey("AC.Crate"))
			return (nbt.getString("AC.Crate").equals(compare.getString("AC.Crate")));
		return false;
	}
	
	/**
	 * A key without enchantments matches any stack. Otherwise the stack must have enchantments,
	 * and extra enchantments on the stack are allowed.
	 */
	private boolean keyEnchantsMatch(ItemStack stack) {
		if (getItem().hasItemMeta() && getItem().getItemMeta().hasEnchants()) {
			if (stack.hasItemMeta() && stack.getItemMeta().hasEnchants()){
				// This flag stays true only when every key enchantment is present on the stack
				// at the same level.
				boolean allMatch = true;
				for (Enchantment enchantment : getItem().getEnchantments().keySet()) {
					if (!stack.getEnchantments().containsKey(enchantment) || !getItem().getEnchantments().get(enchantment).equals(stack.getEnchantments().get(enchantment)))
						allMatch = false;
				}
				return allMatch;
			}
			return false;
		}
		return true;
	}
}
