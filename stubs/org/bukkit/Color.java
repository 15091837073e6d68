// Stand-in for the Bukkit API's org.bukkit.Color (no Minecraft server here).
package org.bukkit;

public final class Color {
	/**
	 * Only WHITE and BLACK are defined in this stub, while Bukkit's Color also has RED, BLUE and
	 * other named constants.
	 */
	public static final Color WHITE = fromRGB(0xFFFFFF);
	public static final Color BLACK = fromRGB(0x000000);

	private final int red, green, blue;

	private Color(int red, int green, int blue) {
		if ((red | green | blue) >>> 8 != 0) throw new IllegalArgumentException("Colour value out of range: " + red + "," + green + "," + blue);
		this.red = red;
		this.green = green;
		this.blue = blue;
	}

	public static Color fromRGB(int red, int green, int blue) { return new Color(red, green, blue); }

	public static Color fromRGB(int rgb) {
		if (rgb >> 24 != 0) throw new IllegalArgumentException("Extraneous data in: " + rgb);
		return new Color(rgb >> 16 & 0xFF, rgb >> 8 & 0xFF, rgb & 0xFF);
	}

	public int getRed() { return red; }
	public int getGreen() { return green; }
	public int getBlue() { return blue; }
	public int asRGB() { return red << 16 | green << 8 | blue; }

	@Override
	public boolean equals(Object o) { return o instanceof Color && ((Color) o).asRGB() == asRGB(); }

	@Override
	public int hashCode() { return asRGB() ^ Color.class.hashCode(); }

	@Override
	public String toString() { return "Color:[rgb0x" + Integer.toHexString(asRGB()).toUpperCase() + "]"; }
}
