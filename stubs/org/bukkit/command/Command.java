// Stand-in for the Bukkit API's org.bukkit.command.Command (no Minecraft server here).
package org.bukkit.command;

import java.util.ArrayList;
import java.util.List;
import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

public abstract class Command {
	private final String name;
	private String label;
	private List<String> aliases = new ArrayList<>();
	protected String description = "";
	protected String usageMessage;
	private String permission;

	protected Command(String name) {
		this(name, "", "/" + name, new ArrayList<>());
	}

	protected Command(String name, String description, String usageMessage, List<String> aliases) {
		this.name = name;
		this.label = name;
		this.description = description == null ? "" : description;
		this.usageMessage = usageMessage == null ? "/" + name : usageMessage;
		this.aliases = aliases;
	}

	public abstract boolean execute(CommandSender sender, String commandLabel, String[] args);

	/** Offers the names of the online players the sender can see that start with the last argument. */
	public List<String> tabComplete(CommandSender sender, String alias, String[] args) {
		if (args.length == 0) return new ArrayList<>();
		String last = args[args.length - 1].toLowerCase();
		List<String> names = new ArrayList<>();
		for (Player player : Bukkit.getOnlinePlayers()) {
			if (player.getName().toLowerCase().startsWith(last)) names.add(player.getName());
		}
		return names;
	}

	public String getName() {
		return name;
	}

	public String getLabel() {
		return label;
	}

	public boolean setLabel(String label) {
		this.label = label == null ? "" : label;
		return true;
	}

	public List<String> getAliases() {
		return aliases;
	}

	public Command setAliases(List<String> aliases) {
		this.aliases = new ArrayList<>(aliases);
		return this;
	}

	public String getDescription() {
		return description;
	}

	public Command setDescription(String description) {
		this.description = description == null ? "" : description;
		return this;
	}

	public String getUsage() {
		return usageMessage;
	}

	public Command setUsage(String usage) {
		this.usageMessage = usage == null ? "" : usage;
		return this;
	}

	public String getPermission() {
		return permission;
	}

	public void setPermission(String permission) {
		this.permission = permission;
	}

	/** True when the sender may run this command; otherwise tells the sender so. */
	public boolean testPermission(CommandSender target) {
		if (permission == null || permission.isEmpty()) return true;
		for (String p : permission.split(";")) if (target.hasPermission(p)) return true;
		target.sendMessage("\u00A7cI'm sorry, but you do not have permission to perform this command. Please contact the server administrators if you believe that this is a mistake.");
		return false;
	}

	@Override
	public String toString() {
		return getClass().getName() + '(' + name + ')';
	}
}
