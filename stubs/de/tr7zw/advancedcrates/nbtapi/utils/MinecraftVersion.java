// Stand-in for Item-NBT-API's MinecraftVersion (shaded as de.tr7zw.advancedcrates.nbtapi; no Minecraft
// server here): the server's version, worked out from Bukkit.getBukkitVersion().
package de.tr7zw.advancedcrates.nbtapi.utils;

import java.util.Arrays;

import org.bukkit.Bukkit;

/**
 * Only some server versions are listed here, unlike the library, so an unlisted one such as 1.16.5
 * resolves to UNKNOWN, which ranks above every listed version.
 */
public enum MinecraftVersion {

	UNKNOWN(Integer.MAX_VALUE),
	MC1_8_R3(183, "1.8.4", "1.8.5", "1.8.6", "1.8.7", "1.8.8"),
	MC1_9_R1(191, "1.9", "1.9.1", "1.9.2"),
	MC1_11_R1(1111, "1.11", "1.11.1", "1.11.2"),
	MC1_13_R1(1131, "1.13"),
	MC1_13_R2(1132, "1.13.1", "1.13.2"),
	MC1_14_R1(1141, "1.14", "1.14.1", "1.14.2", "1.14.3", "1.14.4"),
	MC1_17_R1(1171, "1.17", "1.17.1"),
	MC1_19_R3(1193, "1.19.4"),
	MC1_20_R3(1203, "1.20.3", "1.20.4");

	private static MinecraftVersion version;

	private final int versionId;
	private final String[] mcVersions;

	MinecraftVersion(int versionId, String... mcVersions) {
		this.versionId = versionId;
		this.mcVersions = mcVersions;
	}

	public int getVersionId() {
		return versionId;
	}

	public static MinecraftVersion getVersion() {
		if (version == null) {
			String mc = Bukkit.getBukkitVersion().split("-")[0];
			version = Arrays.stream(values()).filter(v -> Arrays.asList(v.mcVersions).contains(mc)).findFirst().orElse(UNKNOWN);
		}
		return version;
	}

	public static boolean isAtLeastVersion(MinecraftVersion version) {
		return getVersion().getVersionId() >= version.getVersionId();
	}

	/** The versioned package name of the server, e.g. "v1_20_R3". */
	public static String getVersionRaw() {
		return "v" + getVersion().name().substring(2);
	}
}
