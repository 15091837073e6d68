// Stand-in for the Bukkit API's org.bukkit.util.EulerAngle (no Minecraft server here).
package org.bukkit.util;

/**
 * Lacks Bukkit's getters.
 */
public class EulerAngle {
	private final double x, y, z;

	public EulerAngle(double x, double y, double z) {
		this.x = x;
		this.y = y;
		this.z = z;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof EulerAngle && ((EulerAngle) o).x == x && ((EulerAngle) o).y == y && ((EulerAngle) o).z == z;
	}

	@Override
	public int hashCode() { return java.util.Objects.hash(x, y, z); }
}
