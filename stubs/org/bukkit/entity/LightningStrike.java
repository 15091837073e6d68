// Stand-in for the Bukkit API's org.bukkit.entity.LightningStrike (no Minecraft server here).
package org.bukkit.entity;

public interface LightningStrike extends Entity {
}
