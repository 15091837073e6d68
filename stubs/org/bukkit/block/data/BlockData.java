// Stand-in for the Bukkit API's org.bukkit.block.data.BlockData (no Minecraft server here).
package org.bukkit.block.data;

public interface BlockData {
}
