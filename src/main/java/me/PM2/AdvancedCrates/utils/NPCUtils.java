package me.PM2.AdvancedCrates.utils;

import org.bukkit.Bukkit;
import org.bukkit.plugin.Plugin;

public class NPCUtils {

	/**
	 * Looks Citizens up by name only, so no Citizens class is loaded when it is absent.
	 */
	public static boolean isCitizensInstalled() {
		Plugin citizens = Bukkit.getPluginManager().getPlugin("Citizens");
		// A Citizens plugin that is loaded but disabled counts as not installed.
		return citizens != null && citizens.isEnabled();
	}
}
