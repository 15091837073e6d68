// Stand-in for the Bukkit API's org.bukkit.command.SimpleCommandMap (no Minecraft server here).
package org.bukkit.command;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.bukkit.Server;

public class SimpleCommandMap implements CommandMap {
	protected final Map<String, Command> knownCommands = new HashMap<>();
	private final Server server;

	public SimpleCommandMap(Server server) {
		this.server = server;
	}

	@Override
	public boolean register(String fallbackPrefix, Command command) {
		return register(command.getName(), fallbackPrefix, command);
	}

	/** As in Bukkit: the first command under a label keeps it; every command is also kept as prefix:label. */
	@Override
	public boolean register(String label, String fallbackPrefix, Command command) {
		label = label.toLowerCase().trim();
		fallbackPrefix = fallbackPrefix.toLowerCase().trim();
		boolean registered = register(label, command, false, fallbackPrefix);
		for (String alias : command.getAliases()) register(alias.toLowerCase().trim(), command, true, fallbackPrefix);
		if (!registered) command.setLabel(fallbackPrefix + ":" + label);
		return registered;
	}

	private boolean register(String label, Command command, boolean isAlias, String fallbackPrefix) {
		knownCommands.put(fallbackPrefix + ":" + label, command);
		Command conflict = knownCommands.get(label);
		if (conflict != null && (isAlias || conflict.getLabel().equals(label))) return false;
		if (!isAlias) command.setLabel(label);
		knownCommands.put(label, command);
		return true;
	}

	/** Runs the line's command; false when no command has that label. Errors are reported to the sender. */
	@Override
	public boolean dispatch(CommandSender sender, String commandLine) {
		String[] args = commandLine.split(" ");
		if (args.length == 0) return false;
		String sentCommandLabel = args[0].toLowerCase();
		Command target = getCommand(sentCommandLabel);
		if (target == null) return false;
		try {
			target.execute(sender, sentCommandLabel, Arrays.copyOfRange(args, 1, args.length));
		} catch (Throwable ex) {
			server.getLogger().severe("Unhandled exception executing '" + commandLine + "' in " + target);
			ex.printStackTrace();
			sender.sendMessage("\u00A7cAn internal error occurred while attempting to perform this command");
		}
		return true;
	}

	@Override
	public Command getCommand(String name) {
		return knownCommands.get(name.toLowerCase());
	}

	@Override
	public List<String> tabComplete(CommandSender sender, String cmdLine) {
		int space = cmdLine.indexOf(' ');
		if (space == -1) {
			List<String> labels = new ArrayList<>();
			for (String label : knownCommands.keySet()) if (label.startsWith(cmdLine.toLowerCase())) labels.add("/" + label);
			return labels;
		}
		Command target = getCommand(cmdLine.substring(0, space));
		if (target == null) return null;
		String[] args = cmdLine.substring(space + 1).split(" ", -1);
		return target.tabComplete(sender, cmdLine.substring(0, space), args);
	}
}
