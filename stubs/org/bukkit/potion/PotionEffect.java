// Stand-in for the Bukkit API's org.bukkit.potion.PotionEffect (no Minecraft server here).
package org.bukkit.potion;

public class PotionEffect {
	private final PotionEffectType type;
	private final int duration, amplifier;

	public PotionEffect(PotionEffectType type, int duration, int amplifier) {
		if (type == null) throw new IllegalArgumentException("effect type cannot be null");
		this.type = type;
		this.duration = duration;
		this.amplifier = amplifier;
	}

	public PotionEffectType getType() { return type; }
	public int getDuration() { return duration; }
	public int getAmplifier() { return amplifier; }

	@Override
	public boolean equals(Object o) {
		return o instanceof PotionEffect && ((PotionEffect) o).type.equals(type) && ((PotionEffect) o).duration == duration && ((PotionEffect) o).amplifier == amplifier;
	}

	@Override
	public int hashCode() { return java.util.Objects.hash(type, duration, amplifier); }

	/**
	 * Unlike Bukkit's raw-amplifier format, SPEED with amplifier 1 and duration 200 prints
	 * SPEED:2t200 here.
	 */
	@Override
	public String toString() { return type.getName() + (amplifier > 0 ? ":" + (amplifier + 1) : "") + "t" + duration; }
}
