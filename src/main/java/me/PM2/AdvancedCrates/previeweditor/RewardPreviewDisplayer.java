/*
 * Each openFor call builds a fresh RewardPreview for the player from the held crate and its name.
 */
package me.PM2.AdvancedCrates.previeweditor;

import me.PM2.AdvancedCrates.cratesHandler.Crate;

import org.bukkit.entity.Player;

/**
 * Opens a crate's RewardPreview menu.
 */
public class RewardPreviewDisplayer {

	private final Crate crate;

	public RewardPreviewDisplayer(Crate crate) {
		this.crate = crate;
	}

	public void openFor(Player player) {
		new RewardPreview(player, null, crate.getName(), crate);
	}
}
