package me.PM2.AdvancedCrates.utils;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;

/**
 * A base class for commands that hands the sender and arguments to run.
 * To register a command use Common.registerCommand(command);
 */
public abstract class PlayerCommand extends Command {
	/**
	 * The command gets only a name, and is registered through Common.registerCommand.
	 */
	protected PlayerCommand(String name) { super(name); }

	@Override
	public boolean execute(CommandSender sender, String label, String[] args) {
		run(sender, args);
		// Always reports success, so Bukkit never prints the usage message. The run method handles
		// its own errors.
		return true;
	}

	protected abstract void run(CommandSender sender, String[] args);
}
