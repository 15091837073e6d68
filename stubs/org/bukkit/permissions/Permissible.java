// Stand-in for the Bukkit API's org.bukkit.permissions.Permissible (no Minecraft server here).
package org.bukkit.permissions;

public interface Permissible extends ServerOperator {
	boolean hasPermission(String name);
}
