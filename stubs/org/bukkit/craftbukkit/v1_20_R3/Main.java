// Stand-in for the server's start-up (CraftBukkit's Main; no Minecraft server here): starts the
// stand-in server, loads the plug-in plugin.yml names, ticks 20 times a second and acts on console lines.
package org.bukkit.craftbukkit.v1_20_R3;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import me.clip.placeholderapi.PlaceholderAPI;
import net.citizensnpcs.api.CitizensAPI;
import net.citizensnpcs.api.event.NPCLeftClickEvent;
import net.citizensnpcs.api.event.NPCRightClickEvent;
import net.citizensnpcs.api.npc.NPC;
import org.bukkit.Bukkit;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.craftbukkit.v1_20_R3.entity.CraftPlayer;
import org.bukkit.event.block.Action;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.inventory.ItemStack;
import org.bukkit.util.Vector;

/**
 * java ... org.bukkit.craftbukkit.v1_20_R3.Main [folder] [PlaceholderAPI] [Citizens] [ItemsAdder]
 * Console lines: a console command (ac reload); join NAME [op] [PERMISSION...] [ip=A.B.C.D];
 * quit NAME; NAME /COMMAND...; NAME hold MATERIAL|SLOT; NAME swap (the main and off hand's items);
 * NAME look X Y Z; NAME place X Y Z (the held item at X Y Z; the off hand's when the main hand's
 * is no block); NAME right|left [X Y Z] [sneak] (the block at X Y Z, else the air; sneak:
 * sneaking for this click); NAME break X Y Z; NAME drop (the held stack); NAME sneak; NAME stand;
 * NAME gamemode survival|creative|adventure; NAME click SLOT; NAME close; NAME chat TEXT;
 * NAME npc right|left ID; NAME papi TEXT; wait TICKS; stop. The server stops at the end of input.
 */
public final class Main {
	private static final List<String> STAND_IN_PLUGINS = Arrays.asList("PlaceholderAPI", "Citizens", "ItemsAdder");

	public static void main(String[] args) throws Exception {
		File folder = new File("server");
		for (String arg : args) if (!STAND_IN_PLUGINS.contains(arg)) folder = new File(arg);
		CraftServer server = CraftServer.start(folder);
		for (String arg : args) if (STAND_IN_PLUGINS.contains(arg)) server.addFakePlugin(arg);
		server.loadPlugin();

		LinkedBlockingQueue<String> lines = new LinkedBlockingQueue<>();
		Thread console = new Thread(() -> {
			try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in))) {
				for (String line; (line = in.readLine()) != null; ) lines.add(line);
			} catch (Exception ignored) {
			}
			lines.add("stop");
		});
		console.setDaemon(true);
		console.start();

		long waitUntil = 0;
		boolean stop = false;
		while (!stop) {
			long start = System.nanoTime();
			while (!stop && server.getScheduler().getCurrentTick() >= waitUntil && !lines.isEmpty()) {
				String line = lines.poll().trim();
				String[] a = line.split(" +");
				if (line.equals("stop")) stop = true;
				else if (a[0].equals("wait") && a.length == 2) waitUntil = server.getScheduler().getCurrentTick() + Long.parseLong(a[1]);
				else if (!line.isEmpty()) {
					try {
						run(server, line, a);
					} catch (Exception e) {
						System.out.println("? " + line + ": " + e);
					}
				}
			}
			if (stop) break;
			server.tick();
			Thread.sleep(Math.max(0, 50 - (System.nanoTime() - start) / 1_000_000));
		}
		server.shutdown();
		System.exit(0);
	}

	private static void run(CraftServer server, String line, String[] a) {
		CraftPlayer p = a.length > 1 ? (CraftPlayer) server.getPlayerExact(a[0]) : null;
		String rest = line.substring(a[0].length()).trim();
		if (a[0].equals("join")) {
			List<String> permissions = new ArrayList<>();
			String ip = null;
			boolean op = false;
			for (int i = 2; i < a.length; i++) {
				if (a[i].startsWith("ip=")) ip = a[i].substring(3);
				else if (a[i].equals("op")) op = true;
				else permissions.add(a[i]);
			}
			p = server.join(a[1], op, permissions.toArray(new String[0]));
			if (ip != null) p.setAddress(new InetSocketAddress(ip, p.getAddress().getPort()));
		} else if (a[0].equals("quit")) server.quit((CraftPlayer) server.getPlayerExact(a[1]));
		else if (p == null) server.dispatchCommand(server.getConsoleSender(), line.startsWith("/") ? line.substring(1) : line);
		else if (a[1].startsWith("/")) p.chat(rest);
		else if (a[1].equals("chat")) p.chat(rest.substring(5));
		else if (a[1].equals("hold")) {
			if (a[2].matches("[0-8]")) p.getInventory().setHeldItemSlot(Integer.parseInt(a[2]));
			else p.getInventory().setItemInMainHand(new ItemStack(Material.matchMaterial(a[2])));
		} else if (a[1].equals("swap")) {
			ItemStack main = p.getInventory().getItemInMainHand();
			p.getInventory().setItemInMainHand(p.getInventory().getItemInOffHand());
			p.getInventory().setItem(40, main);
		} else if (a[1].equals("look")) {
			Location to = p.getLocation();
			to.setDirection(new Vector(num(a[2]) + 0.5, num(a[3]) + 0.5, num(a[4]) + 0.5).subtract(p.getEyeLocation().toVector()));
			p.teleport(to);
		} else if (a[1].equals("place")) p.placeHeldItem(block(p, a, -1));
		else if (a[1].equals("right") || a[1].equals("left")) {
			boolean right = a[1].equals("right"), air = a.length < 5, sneaking = p.isSneaking();
			if (a[a.length - 1].equals("sneak")) p.setSneaking(true);
			if (air) p.interact(right ? Action.RIGHT_CLICK_AIR : Action.LEFT_CLICK_AIR, null);
			else p.interact(right ? Action.RIGHT_CLICK_BLOCK : Action.LEFT_CLICK_BLOCK, block(p, a, 0));
			p.setSneaking(sneaking);
		} else if (a[1].equals("break")) p.breakBlock(block(p, a, 0));
		else if (a[1].equals("drop")) p.dropHeldItem();
		else if (a[1].equals("sneak") || a[1].equals("stand")) p.setSneaking(a[1].equals("sneak"));
		else if (a[1].equals("gamemode")) p.setGameMode(GameMode.valueOf(a[2].toUpperCase()));
		else if (a[1].equals("click")) p.clickSlot(Integer.parseInt(a[2]), ClickType.LEFT);
		else if (a[1].equals("close")) p.closeInventory();
		else if (a[1].equals("npc") && Bukkit.getPluginManager().getPlugin("Citizens") != null) {
			for (NPC npc : CitizensAPI.getNPCRegistry()) {
				if (npc.getId() != Integer.parseInt(a[3])) continue;
				Bukkit.getPluginManager().callEvent(a[2].equals("right") ? new NPCRightClickEvent(npc, p) : new NPCLeftClickEvent(npc, p));
			}
		} else if (a[1].equals("papi") && Bukkit.getPluginManager().getPlugin("PlaceholderAPI") != null) {
			System.out.println("[papi] " + PlaceholderAPI.setPlaceholders(p, rest.substring(5)));
		} else System.out.println("? " + line);
	}

	private static int num(String s) {
		return Integer.parseInt(s);
	}

	private static Block block(CraftPlayer p, String[] a, int dy) {
		return p.getWorld().getBlockAt(num(a[2]), num(a[3]) + dy, num(a[4]));
	}
}
