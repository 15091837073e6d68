// Stand-in for the Bukkit API's org.bukkit.potion.PotionData (no Minecraft server here).
package org.bukkit.potion;

public final class PotionData {
	private final PotionType type;
	private final boolean extended, upgraded;

	public PotionData(PotionType type, boolean extended, boolean upgraded) {
		// Unlike Bukkit, which rejects a null type first, this stub stores a null type when both
		// flags are false.
		if (upgraded && !type.isUpgradeable()) throw new IllegalArgumentException("Potion Type is not upgradable");
		if (extended && !type.isExtendable()) throw new IllegalArgumentException("Potion Type is not extendable");
		if (upgraded && extended) throw new IllegalArgumentException("Potion cannot be both extended and upgraded");
		this.type = type;
		this.extended = extended;
		this.upgraded = upgraded;
	}

	public PotionData(PotionType type) {
		this(type, false, false);
	}

	public PotionType getType() { return type; }
	public boolean isUpgraded() { return upgraded; }
	public boolean isExtended() { return extended; }

	@Override
	public boolean equals(Object o) {
		return o instanceof PotionData && ((PotionData) o).type == type && ((PotionData) o).extended == extended && ((PotionData) o).upgraded == upgraded;
	}

	@Override
	public int hashCode() { return java.util.Objects.hash(type, extended, upgraded); }
}
