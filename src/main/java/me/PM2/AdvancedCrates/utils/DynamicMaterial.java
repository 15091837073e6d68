package me.PM2.AdvancedCrates.utils;

import com.cryptomorin.xseries.XMaterial;

/**
 * Material lookups by configured name. Both return null when nothing matches.
 */
public class DynamicMaterial {

	public static XMaterial fromString(String name) {
		return XMaterial.matchXMaterial(name).orElse(null);
	}

	/**
	 * Matches a name together with its legacy data value, as in "WOOL:14".
	 */
	public static XMaterial requestXMaterial(String name, byte data) {
		// The data byte is appended in decimal, so "WOOL" with 14 looks up "WOOL:14".
		return XMaterial.matchXMaterial(name + ":" + data).orElse(null);
	}
}
