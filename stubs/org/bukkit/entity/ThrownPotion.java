// Stand-in for the Bukkit API's org.bukkit.entity.ThrownPotion (no Minecraft server here); XSeries'
// XPotion names it in its methods, nothing here throws potions.
package org.bukkit.entity;

public interface ThrownPotion extends Entity {
}
