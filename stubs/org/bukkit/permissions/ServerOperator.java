// Stand-in for the Bukkit API's org.bukkit.permissions.ServerOperator (no Minecraft server here).
package org.bukkit.permissions;

public interface ServerOperator {
	boolean isOp();
}
