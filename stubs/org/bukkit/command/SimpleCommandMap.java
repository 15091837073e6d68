// Stand-in for the Bukkit API's org.bukkit.command.SimpleCommandMap (no Minecraft server here).
package org.bukkit.command;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import org.bukkit.Server;

public class SimpleCommandMap implements CommandMap {
	protected final Map<String, Command> knownCommands = new HashMap<>();
	private final Server server;

	public SimpleCommandMap(Server server) {
		this.server = server;
	}

	/** As in Bukkit: the first command under a name keeps it; every command is also kept as prefix:name. */
	@Override
	public boolean register(String fallbackPrefix, Command command) {
		String label = command.getName().toLowerCase().trim();
		fallbackPrefix = fallbackPrefix.toLowerCase().trim();
		knownCommands.put(fallbackPrefix + ":" + label, command);
		Command conflict = knownCommands.get(label);
		if (conflict != null && conflict.getLabel().equals(label)) {
			command.setLabel(fallbackPrefix + ":" + label);
			return false;
		}
		command.setLabel(label);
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

	public Command getCommand(String name) {
		return knownCommands.get(name.toLowerCase());
	}
}
