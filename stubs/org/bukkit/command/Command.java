// Stand-in for the Bukkit API's org.bukkit.command.Command (no Minecraft server here).
package org.bukkit.command;

public abstract class Command {
	private final String name;
	private String label;
	protected String usageMessage;

	protected Command(String name) {
		this.name = name;
		this.label = name;
		this.usageMessage = "/" + name;
	}

	public abstract boolean execute(CommandSender sender, String commandLabel, String[] args);

	public String getName() {
		return name;
	}

	public String getLabel() {
		return label;
	}

	/**
	 * Always relabels; Bukkit refuses once the command is registered.
	 */
	public boolean setLabel(String label) {
		this.label = label == null ? "" : label;
		return true;
	}

	/** Nothing here shows a command's description, so it is not kept. */
	public Command setDescription(String description) {
		return this;
	}

	public Command setUsage(String usage) {
		this.usageMessage = usage == null ? "" : usage;
		return this;
	}

	@Override
	public String toString() {
		return getClass().getName() + '(' + name + ')';
	}
}
