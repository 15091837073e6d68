package me.PM2.AdvancedCrates.rewards;

/**
 * A red, green and blue colour for leather armour and potions.
 */
public class RGBColor {
	private final int r;
	private final int g;
	private final int b;

	/**
	 * Components are stored as given; nothing here checks the 0 to 255 range.
	 */
	public RGBColor(int r, int g, int b) {
		this.r = r;
		this.g = g;
		this.b = b;
	}

	public int getR() { return r; }

	public int getG() { return g; }

	public int getB() { return b; }
}
