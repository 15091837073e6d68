/*
 * Builds an authlib GameProfile whose "textures" property carries the given encoded data, then
 * applyTextures writes that profile into a skull item's meta. From 1.13 on, the profile uses a
 * fixed UUID and name; earlier versions use the given or a random UUID.
 */
package me.PM2.AdvancedCrates.rewards;

import com.mojang.authlib.GameProfile;
import com.mojang.authlib.properties.Property;

import de.tr7zw.advancedcrates.nbtapi.utils.MinecraftVersion;

import java.lang.reflect.Field;
import java.util.UUID;

import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.SkullMeta;

public class SkullProfilez {

	private GameProfile gameProfile;
	
	public SkullProfilez(final String encodedData, String uuid) {
		if(MinecraftVersion.isAtLeastVersion(MinecraftVersion.MC1_13_R1)) {
			gameProfile = new GameProfile(UUID.fromString("86bfd9c3-77f3-4a92-8762-e940aa96e28b"), "CrateSkull");
		} else {
			// An empty uuid string gives a random UUID; otherwise it must parse, or fromString
			// throws.
			gameProfile = new GameProfile(uuid.equals("") ? UUID.randomUUID() : UUID.fromString(uuid), null);
		}
		gameProfile.getProperties().put("textures", new Property("textures", encodedData));
	}

	public SkullProfilez(final String encodedData) {
		if(MinecraftVersion.isAtLeastVersion(MinecraftVersion.MC1_13_R1)) {
			gameProfile = new GameProfile(UUID.fromString("86bfd9c3-77f3-4a92-8762-e940aa96e28b"), "CrateSkull");
		} else {
			gameProfile = new GameProfile(UUID.randomUUID(), null);
		}
		gameProfile.getProperties().put("textures", new Property("textures", encodedData));
	}

	public void applyTextures(final ItemStack head) {
		final SkullMeta headMeta = (SkullMeta) head.getItemMeta();
		final Class<?> headMetaClass = headMeta.getClass();
		
		try {
			// The skull meta keeps its profile in a private field
			final Field profileField = headMetaClass.getDeclaredField("profile");
			
			profileField.setAccessible(true);
			profileField.set(headMeta, gameProfile);
			profileField.setAccessible(false);
			
			// Bukkit hands out a copy from getItemMeta, so the changed meta has to be set back on
			// the item.
			head.setItemMeta(headMeta);
		} catch(IllegalAccessException e) {
			e.printStackTrace();
		} catch(NoSuchFieldException e) {
			e.printStackTrace();
		}

	}
	
}
