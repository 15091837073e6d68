// Stand-in for the Bukkit API's org.bukkit.entity.Player (no Minecraft server here).
package org.bukkit.entity;

import java.net.InetSocketAddress;

import org.bukkit.Effect;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.OfflinePlayer;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.command.CommandSender;

public interface Player extends HumanEntity, CommandSender, OfflinePlayer {
	@Override
	String getName();
	String getDisplayName();
	InetSocketAddress getAddress();
	boolean isSneaking();
	void setSneaking(boolean sneak);
	boolean performCommand(String command);
	void chat(String msg);
	void playSound(Location location, Sound sound, float volume, float pitch);
	void playEffect(Location loc, Effect effect, int data);
	void spawnParticle(Particle particle, Location location, int count);
	void spawnParticle(Particle particle, Location location, int count, double offsetX, double offsetY, double offsetZ, double extra);
	@Deprecated
	void sendBlockChange(Location loc, Material material, byte data);
	@Deprecated
	void sendTitle(String title, String subtitle);
	void sendTitle(String title, String subtitle, int fadeIn, int stay, int fadeOut);
}
