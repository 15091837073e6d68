/*
 * Builds tab completions by walking the typed words through ARGUMENTS. The longest run of leading
 * words that forms a key, never counting the last word, picks the entry. How many words follow
 * that run picks a slot within the entry. The slot's choices are expanded to online player, crate
 * or pouch names where they are placeholders, then filtered by the typed prefix, de-duplicated and
 * sorted.
 */
package me.PM2.AdvancedCrates.commands;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.PM2.AdvancedCrates.MonthlyCrate;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;

/**
 * Completes the main command. Each entry maps the sub-command words typed so far to what the
 * following arguments take, one space-separated slot each; "|" separates the choices of a slot.
 */
public class ConstructTabComplete implements TabCompleter {

	/**
	 * Keys are lower-case sub-command paths joined by single spaces; "" is the entry for the first
	 * argument.
	 */
	private static final Map<String, String> ARGUMENTS = new HashMap<>();

	static {
		// Choices here keep their case in the offered text; matching lower-cases both sides.
		ARGUMENTS.put("", "help|list|give|sgive|giveall|pouch|key|virtualkey|virtualkeys|open|set|remove|addreward|rewards|reload|errors|config|togglemessages|blockCheck");
		ARGUMENTS.put("help", "1|2");
		ARGUMENTS.put("give", "<player> <crate>");
		ARGUMENTS.put("sgive", "<player> <crate>");
		ARGUMENTS.put("giveall", "<crate>");
		// Split on spaces first: slot 0 is a player, and slot 1 offers crate or pouch names.
		ARGUMENTS.put("open", "<player> <crate>|<pouch>");
		ARGUMENTS.put("set", "<crate>");
		ARGUMENTS.put("addreward", "<crate>");
		// Slot 0 offers crates or players, and slot 1 offers crates, e.g. after a player name.
		ARGUMENTS.put("rewards", "<crate>|<player> <crate>");
		ARGUMENTS.put("virtualkeys", "<player>");
		// Lower-case because typed words are lower-cased before lookup, so "blockCheck on" still
		// finds it.
		ARGUMENTS.put("blockcheck", "on|off");
		ARGUMENTS.put("pouch", "list|give|sgive|giveall");
		ARGUMENTS.put("pouch give", "<player> <pouch>");
		ARGUMENTS.put("pouch sgive", "<player> <pouch>");
		ARGUMENTS.put("pouch giveall", "<pouch>");
		ARGUMENTS.put("key", "give|giveall");
		ARGUMENTS.put("key give", "<player> <crate>");
		ARGUMENTS.put("key giveall", "<crate>");
		ARGUMENTS.put("virtualkey", "withdraw|gift|give|giveall|set");
		ARGUMENTS.put("virtualkey withdraw", "<crate>");
		ARGUMENTS.put("virtualkey gift", "<player> <crate>");
		ARGUMENTS.put("virtualkey give", "<player> <crate>");
		ARGUMENTS.put("virtualkey giveall", "<crate>");
		ARGUMENTS.put("virtualkey set", "<player> <crate>");
	}

	@Override
	public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
		List<String> completions = new ArrayList<>();
		// Some clients send no arguments; with nothing typed there is nothing to complete.
		if (args.length == 0) return completions;
		String path = "";
		int used = 0;
		// Stops before the last argument, which is the one being completed. For "pouch give Al",
		// "pouch" and then "pouch give" match, leaving "Al" in slot 0 of "<player> <pouch>".
		while (used < args.length - 1 && ARGUMENTS.containsKey((path + " " + args[used].toLowerCase()).trim())) {
			path = (path + " " + args[used].toLowerCase()).trim();
			used++;
		}
		// path is always either "" or a key the loop found, so get never returns null here.
		String[] slots = ARGUMENTS.get(path).split(" ");
		int slot = args.length - 1 - used;
		// Words beyond the entry's slots get nothing; e.g. a third word after "give" has slot 2 of
		// a 2-slot entry.
		if (slot >= slots.length) return completions;
		String typed = args[args.length - 1].toLowerCase();
		for (String choice : slots[slot].split("\\|")) {
			for (String option : expand(choice)) {
				// The prefix test ignores case, and the contains check drops an option that is
				// offered twice, such as a player and a crate with the same name.
				if (option.toLowerCase().startsWith(typed) && !completions.contains(option)) completions.add(option);
			}
		}
		Collections.sort(completions);
		return completions;
	}

	/**
	 * Returns the live names for a placeholder, or the choice itself as the only option.
	 */
	private List<String> expand(String choice) {
		List<String> options = new ArrayList<>();
		if (choice.equals("<player>")) {
			for (Player player : Bukkit.getOnlinePlayers()) {
				options.add(player.getName());
			}
		} else if (choice.equals("<crate>")) {
			options.addAll(MonthlyCrate.CrateNames);
		} else if (choice.equals("<pouch>")) {
			options.addAll(MonthlyCrate.returnPouch());
		} else {
			options.add(choice);
		}
		return options;
	}
}
