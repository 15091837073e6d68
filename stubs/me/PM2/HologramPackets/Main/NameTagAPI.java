// Stand-in for the HologramPackets library's NameTagAPI (no Minecraft server here): hands out the
// packet handler. The stand-in players have no network pipeline, so there is nothing to monitor and
// no listener to register.
package me.PM2.HologramPackets.Main;

import java.util.ArrayList;
import java.util.List;

import me.PM2.HologramPackets.INMSHandler;
import me.PM2.HologramPackets.v1_20_R3.NMSHandler;

import org.bukkit.event.Listener;
import org.bukkit.plugin.Plugin;

public class NameTagAPI {

	public static final List<Listener> listeners = new ArrayList<>();

	private static final INMSHandler handler = new NMSHandler();

	public static INMSHandler getNMSHandler() {
		return handler;
	}

	public static void initModules(Plugin plugin) {
	}

	public static void setupPipelineMonitoring() {
	}
}
