package me.PM2.AdvancedCrates.utils;

import org.bukkit.Bukkit;

public class VersionUtils {

	private static int minorVersion = -1;

	/**
	 * The craftbukkit package part of the running server, e.g. "v1_20_R3", or "" when the server
	 * package carries no version.
	 */
	public static String getVersionRaw() {
		String[] parts = Bukkit.getServer().getClass().getPackage().getName().split("\\.");
		// parts[3] is the segment after org.bukkit.craftbukkit.
		return parts.length > 3 ? parts[3] : "";
	}

	/**
	 * The minor number of the server version, read from Bukkit.getBukkitVersion() once ("1.20.4-R0.1-SNAPSHOT" gives 20).
	 */
	private static int getMinorVersion() {
		// -1 means not read yet; the first call parses the number and caches it.
		if (minorVersion == -1) {
			minorVersion = Integer.parseInt(Bukkit.getBukkitVersion().split("-")[0].split("\\.")[1]);
		}
		return minorVersion;
	}

	public enum Version {
		v1_13, v1_14;

		public boolean isServerVersionOrLater() {
			// name() is like "v1_13", so substring(3) leaves 13 for the comparison.
			return getMinorVersion() >= Integer.parseInt(name().substring(3));
		}
	}
}
