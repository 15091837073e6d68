// Stand-in for the Bukkit API's org.bukkit.FireworkEffect (no Minecraft server here).
package org.bukkit;

import java.util.ArrayList;
import java.util.List;

public final class FireworkEffect {
	public enum Type {
		BALL, BALL_LARGE, STAR, BURST, CREEPER
	}

	public static Builder builder() { return new Builder(); }

	public static final class Builder {
		private boolean flicker, trail;
		private Type type = Type.BALL;
		private final List<Color> colors = new ArrayList<>(), fadeColors = new ArrayList<>();

		Builder() {}

		/**
		 * A null type is kept here, while Bukkit's Builder rejects it with
		 * IllegalArgumentException.
		 */
		public Builder with(Type type) { this.type = type; return this; }
		public Builder flicker(boolean flicker) { this.flicker = flicker; return this; }
		public Builder trail(boolean trail) { this.trail = trail; return this; }
		/**
		 * A non-Color element fails with ClassCastException here and a null one is added, while
		 * Bukkit's Builder rejects both with IllegalArgumentException.
		 */
		public Builder withColor(Iterable<?> colors) { for (Object c : colors) this.colors.add((Color) c); return this; }
		public Builder withFade(Iterable<?> colors) { for (Object c : colors) fadeColors.add((Color) c); return this; }

		public FireworkEffect build() {
			if (colors.isEmpty()) throw new IllegalStateException("Cannot make FireworkEffect without any color");
			return new FireworkEffect(flicker, trail, List.copyOf(colors), List.copyOf(fadeColors), type);
		}
	}

	private final boolean flicker, trail;
	private final List<Color> colors, fadeColors;
	private final Type type;

	FireworkEffect(boolean flicker, boolean trail, List<Color> colors, List<Color> fadeColors, Type type) {
		this.flicker = flicker;
		this.trail = trail;
		this.colors = colors;
		this.fadeColors = fadeColors;
		this.type = type;
	}

	public boolean hasFlicker() { return flicker; }
	public boolean hasTrail() { return trail; }
	public List<Color> getColors() { return colors; }
	public List<Color> getFadeColors() { return fadeColors; }
	public Type getType() { return type; }

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof FireworkEffect)) return false;
		FireworkEffect that = (FireworkEffect) o;
		return flicker == that.flicker && trail == that.trail && type == that.type && colors.equals(that.colors) && fadeColors.equals(that.fadeColors);
	}

	@Override
	public int hashCode() { return java.util.Objects.hash(flicker, trail, type, colors, fadeColors); }
}
