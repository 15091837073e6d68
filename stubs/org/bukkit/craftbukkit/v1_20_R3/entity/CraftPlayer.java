// Stand-in for CraftBukkit's CraftPlayer: a player with no client. Everything the player would see
// goes through show(), which prints it and keeps it in `seen`. The public helpers at the end act for
// the player (click, place, chat...) the way the server does when a client sends these actions.
package org.bukkit.craftbukkit.v1_20_R3.entity;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.UUID;

import net.minecraft.server.level.EntityPlayer;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Effect;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.block.BlockState;
import org.bukkit.craftbukkit.v1_20_R3.CraftServer;
import org.bukkit.craftbukkit.v1_20_R3.CraftWorld;
import org.bukkit.craftbukkit.v1_20_R3.inventory.CraftInventory;
import org.bukkit.craftbukkit.v1_20_R3.inventory.CraftInventoryPlayer;
import org.bukkit.craftbukkit.v1_20_R3.inventory.CraftInventoryView;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;
import org.bukkit.event.player.PlayerDropItemEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.inventory.meta.ItemMeta;

public class CraftPlayer extends CraftLivingEntity implements Player {
	/** What the player has seen, in order (tests read it). */
	public final List<String> seen = Collections.synchronizedList(new ArrayList<>());

	private final CraftServer server;
	private final String name;
	private final Set<String> permissions = new HashSet<>();
	private final CraftInventoryPlayer inventory = new CraftInventoryPlayer(this);
	private InetSocketAddress address;
	private boolean op, sneaking;
	private GameMode gameMode = GameMode.SURVIVAL;
	private InventoryView openView;
	private ItemStack cursor;
	private EntityPlayer handle;

	public CraftPlayer(CraftServer server, String name) {
		super(server.getWorlds().get(0).getSpawnLocation(), EntityType.PLAYER);
		this.server = server;
		this.name = name;
		this.address = new InetSocketAddress(InetAddress.getLoopbackAddress(), 50000 + getEntityId());
		setUniqueId(UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8)));
	}

	/** Shows the player something: printed as "[name] what" and kept in seen. */
	public void show(String what) {
		System.out.println("[" + name + "] " + what);
		seen.add(what);
	}

	/** "amount x MATERIAL" and the display name in quotes when the item has one. */
	public static String describe(ItemStack item) {
		ItemMeta meta = item.getItemMeta();
		return item.getAmount() + " x " + item.getType() + (meta != null && meta.hasDisplayName() ? " \"" + ChatColor.stripColor(meta.getDisplayName()) + "\"" : "");
	}

	/** The server-side player behind this one, with its connection. */
	public EntityPlayer getHandle() {
		if (handle == null) handle = new EntityPlayer(this);
		return handle;
	}

	public void addPermission(String permission) { permissions.add(permission); }

	@Override
	public String getName() { return name; }

	@Override
	public String getDisplayName() { return name; }

	@Override
	public InetSocketAddress getAddress() { return address; }

	/** The address the player connects from (the runner's join ... ip=). */
	public void setAddress(InetSocketAddress address) { this.address = address; }

	@Override
	public boolean isOnline() { return server.getPlayerExact(name) == this; }

	@Override
	public Player getPlayer() { return isOnline() ? this : null; }

	@Override
	public boolean isOp() { return op; }

	public void setOp(boolean value) { op = value; }

	@Override
	public boolean hasPermission(String permission) { return op || permissions.contains(permission); }

	@Override
	public void sendMessage(String message) { show("chat: " + ChatColor.stripColor(message)); }

	@Override
	public void sendTitle(String title, String subtitle) { sendTitle(title, subtitle, 10, 70, 20); }

	@Override
	public void sendTitle(String title, String subtitle, int fadeIn, int stay, int fadeOut) {
		show("title: " + (title == null ? "" : ChatColor.stripColor(title)) + (subtitle == null || subtitle.isEmpty() ? "" : " / " + ChatColor.stripColor(subtitle)));
	}

	/**
	 * Location, volume and pitch are ignored here; CraftBukkit sends them to the client.
	 */
	@Override
	public void playSound(Location location, Sound sound, float volume, float pitch) { show("sound: " + sound.name()); }

	/** "particle: NAME at X,Y,Z", the place to two decimals. */
	public static String particle(String name, Location at) {
		return String.format(Locale.ROOT, "particle: %s at %.2f,%.2f,%.2f", name, at.getX(), at.getY(), at.getZ());
	}

	@Override
	public void playEffect(Location loc, Effect effect, int data) { show(particle(effect.name(), loc)); }

	@Override
	public void spawnParticle(Particle particle, Location location, int count) { show(particle(particle.name(), location)); }

	/**
	 * Offsets and extra are ignored here; CraftBukkit sends them to the client.
	 */
	@Override
	public void spawnParticle(Particle particle, Location location, int count, double offsetX, double offsetY, double offsetZ, double extra) {
		spawnParticle(particle, location, count);
	}

	/**
	 * The data byte is ignored here.
	 */
	@Override
	public void sendBlockChange(Location loc, Material material, byte data) {
		show("block: " + loc.getBlockX() + "," + loc.getBlockY() + "," + loc.getBlockZ() + " -> " + material);
	}

	@Override
	public double getEyeHeight() { return sneaking ? 1.27 : 1.62; }

	@Override
	public boolean isSneaking() { return sneaking; }

	@Override
	public void setSneaking(boolean sneak) { sneaking = sneak; }

	@Override
	public GameMode getGameMode() { return gameMode; }

	/** Sets the game mode (CraftBukkit sends the client the change; nothing is shown here). */
	public void setGameMode(GameMode mode) { gameMode = mode; }

	@Override
	public PlayerInventory getInventory() { return inventory; }

	@Override
	public ItemStack getItemInHand() { return inventory.getItemInMainHand(); }

	@Override
	public ItemStack getItemOnCursor() { return cursor == null ? new ItemStack(Material.AIR) : cursor; }

	@Override
	public void setItemOnCursor(ItemStack item) { cursor = item == null || item.getType().isAir() ? null : item.clone(); }

	/** The open inventory, or the player's own inventory (below a 5-slot crafting grid) when none is. */
	@Override
	public InventoryView getOpenInventory() {
		// With no view open, each call makes a new empty 5-slot grid, so items set in it are lost;
		// CraftBukkit keeps one per player.
		return openView != null ? openView : new CraftInventoryView(this, new CraftInventory(this, 5, "Crafting"));
	}

	/**
	 * Unlike CraftBukkit, no InventoryOpenEvent is called, so listeners cannot cancel the opening.
	 */
	@Override
	public InventoryView openInventory(Inventory top) {
		if (openView != null) closeInventory();
		String title = top instanceof CraftInventory ? ((CraftInventory) top).getTitle() : "";
		openView = new CraftInventoryView(this, top);
		top.getViewers().add(this);
		show("open: " + ChatColor.stripColor(title));
		for (int i = 0; i < top.getSize(); i++)
			if (top.getItem(i) != null) show("slot " + i + ": " + describe(top.getItem(i)));
		return openView;
	}

	@Override
	public void closeInventory() {
		if (openView == null) return;
		callEvent(new InventoryCloseEvent(openView));
		openView.getTopInventory().getViewers().remove(this);
		openView = null;
		if (cursor != null) {
			ItemStack back = cursor;
			cursor = null;
			for (ItemStack rest : inventory.addItem(back).values()) getWorld().dropItem(getLocation(), rest);
		}
	}

	@Override
	public boolean performCommand(String command) { return server.dispatchCommand(this, command); }

	/** A line typed into chat: a command when it starts with "/", else a chat message to every player. */
	@Override
	public void chat(String msg) {
		if (msg.startsWith("/")) {
			PlayerCommandPreprocessEvent e = callEvent(new PlayerCommandPreprocessEvent(this, msg));
			if (!e.isCancelled()) performCommand(e.getMessage().substring(1));
			return;
		}
		AsyncPlayerChatEvent e = callEvent(new AsyncPlayerChatEvent(true, this, msg, new LinkedHashSet<>(server.getOnlinePlayers())));
		if (e.isCancelled()) return;
		String line = String.format(e.getFormat(), getDisplayName(), e.getMessage());
		for (Player p : e.getRecipients()) p.sendMessage(line);
	}

	private static <T extends Event> T callEvent(T event) {
		Bukkit.getPluginManager().callEvent(event);
		return event;
	}

	/** Clicks with the main hand (left or right) at a block, or at the air when block is null. */
	public PlayerInteractEvent interact(Action action, Block block) {
		ItemStack item = inventory.getItemInMainHand();
		return callEvent(new PlayerInteractEvent(this, action, item.getType().isAir() ? null : item, block, block == null ? null : BlockFace.UP, EquipmentSlot.HAND));
	}

	/**
	 * Right-clicks the top of the block against and places the held item on it, as the server does:
	 * the block is set, and set back when a listener cancels. The off hand's item is placed when the
	 * main hand holds nothing placeable. Null when the right-click was cancelled.
	 */
	public BlockPlaceEvent placeHeldItem(Block against) {
		if (interact(Action.RIGHT_CLICK_BLOCK, against).isCancelled()) return null;
		Material main = inventory.getItemInMainHand().getType();
		EquipmentSlot hand = main.isAir() || !main.isBlock() ? EquipmentSlot.OFF_HAND : EquipmentSlot.HAND;
		ItemStack item = hand == EquipmentSlot.HAND ? inventory.getItemInMainHand() : inventory.getItemInOffHand();
		Block placed = against.getRelative(BlockFace.UP);
		BlockState replaced = placed.getState();
		placed.setType(item.getType());
		BlockPlaceEvent e = callEvent(new BlockPlaceEvent(placed, replaced, against, item, this, true, hand));
		if (e.isCancelled()) replaced.update(true, false);
		else if (gameMode != GameMode.CREATIVE) item.setAmount(item.getAmount() - 1);
		return e;
	}

	/** Breaks the block, as the server does: it becomes air unless a listener cancels. */
	public BlockBreakEvent breakBlock(Block block) {
		BlockBreakEvent e = callEvent(new BlockBreakEvent(block, this));
		// No items drop here; CraftBukkit drops the block's items in survival unless a listener
		// calls setDropItems(false).
		if (!e.isCancelled()) block.setType(Material.AIR);
		return e;
	}

	/** Drops the held stack, as the server does: it leaves the hand and lies at the player's feet unless a listener cancels. Null when the hand is empty. */
	public PlayerDropItemEvent dropHeldItem() {
		if (inventory.getItemInMainHand().getType().isAir()) return null;
		CraftItem drop = new CraftItem(getLocation(), inventory.getItemInMainHand().clone());
		PlayerDropItemEvent e = callEvent(new PlayerDropItemEvent(this, drop));
		if (e.isCancelled()) return e;
		inventory.setItemInMainHand(null);
		((CraftWorld) getWorld()).drop(drop);
		return e;
	}

	/** Clicks a raw slot of the open view: unless a listener cancels, the stack there and the one on the cursor change places. */
	public InventoryClickEvent clickSlot(int rawSlot, ClickType click) {
		InventoryView view = getOpenInventory();
		InventoryClickEvent e = callEvent(new InventoryClickEvent(view, rawSlot, click));
		if (e.isCancelled()) return e;
		// Every click type swaps here; on a server, shift-clicks, number keys and drops move items
		// differently.
		ItemStack held = cursor;
		setItemOnCursor(view.getItem(rawSlot));
		view.setItem(rawSlot, held);
		return e;
	}

	@Override
	public String toString() { return "CraftPlayer{name=" + name + "}"; }
}
