// Stand-in for the Bukkit API's org.bukkit.event.player.AsyncPlayerChatEvent (no Minecraft server here).
package org.bukkit.event.player;

import java.util.Set;

import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;

public class AsyncPlayerChatEvent extends PlayerEvent implements Cancellable {
	private final String message;
	private final Set<Player> recipients;

	/**
	 * The async flag is ignored here; Bukkit passes it to Event as isAsynchronous.
	 */
	public AsyncPlayerChatEvent(boolean async, Player who, String message, Set<Player> players) {
		super(who);
		this.message = message;
		this.recipients = players;
	}

	public String getMessage() { return message; }
	public String getFormat() { return "<%1$s> %2$s"; }
	public Set<Player> getRecipients() { return recipients; }

	private boolean cancel;

	@Override
	public boolean isCancelled() { return cancel; }

	@Override
	public void setCancelled(boolean cancel) { this.cancel = cancel; }
}
