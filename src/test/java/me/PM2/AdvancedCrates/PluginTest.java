package me.PM2.AdvancedCrates;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.stream.Collectors;
import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.craftbukkit.v1_20_R3.CraftServer;
import org.bukkit.craftbukkit.v1_20_R3.entity.CraftPlayer;

/**
 * The plug-in enabled on the stand-in server as the runner does it: plugin.yml names the main class,
 * the server gives it its folder and enables it. Each test class gets its own JVM (see the pom).
 */
abstract class PluginTest {
	static CraftServer server;
	static MonthlyCrate plugin;
	/**
	 * Numbers the player names P1, P2 and so on, so each join in this JVM gets a new name.
	 */
	private static int players;

	/** Starts the server with the stand-in plug-ins named (PlaceholderAPI, Citizens, ItemsAdder) and the plug-in. */
	static void start(String... standIns) throws Exception {
		File folder = Files.createTempDirectory("server").toFile();
		server = CraftServer.start(folder);
		for (String name : standIns) server.addFakePlugin(name);
		plugin = (MonthlyCrate) server.loadPlugin();
	}

	static File dataFile(String name) {
		return new File(plugin.getDataFolder(), name);
	}

	/** A new player online, op or with the permissions given. */
	static CraftPlayer join(boolean op, String... permissions) {
		return server.join("P" + (++players), op, permissions);
	}

	static void run(CraftPlayer p, String command) {
		// Clearing first means chat and saw look only at what this command caused.
		p.seen.clear();
		p.performCommand(command);
	}

	static void console(String command) {
		server.dispatchCommand(server.getConsoleSender(), command);
	}

	static List<String> chat(CraftPlayer p) {
		// The lock keeps lines from being added to seen while it is streamed.
		synchronized (p.seen) {
			// Only lines tagged "chat: " count, with that six-character tag cut off.
			return p.seen.stream().filter(s -> s.startsWith("chat: ")).map(s -> s.substring(6)).collect(Collectors.toList());
		}
	}

	static boolean saw(CraftPlayer p, String part) {
		synchronized (p.seen) {
			return p.seen.stream().anyMatch(s -> s.contains(part));
		}
	}

	static void assertSaw(CraftPlayer p, String part) {
		assertTrue(saw(p, part), () -> "expected \"" + part + "\" in " + p.seen);
	}

	static int count(CraftPlayer p, Material type) {
		// Adds amounts over all slots, so two stacks of 32 count as 64. Empty slots are null and
		// skipped.
		return java.util.Arrays.stream(p.getInventory().getContents()).filter(i -> i != null && i.getType() == type).mapToInt(i -> i.getAmount()).sum();
	}

	static Block block(int x, int y, int z) {
		// Always takes the block from the world named "world", whatever world the player is in.
		return Bukkit.getWorld("world").getBlockAt(x, y, z);
	}
}
