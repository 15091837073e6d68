/*
 * Pairs an XSound with a volume and pitch and plays it to a single player at a given location.
 */
package me.PM2.AdvancedCrates.utils;

import com.cryptomorin.xseries.XSound;

import org.bukkit.Location;
import org.bukkit.Sound;
import org.bukkit.entity.Player;

public class SoundData {

	private XSound sound;
	private float volume;
	private float pitch = 1.0F;

	public SoundData(XSound sound) {
		this(sound, 1, 1);
	}

	public SoundData(XSound sound, float volume, float pitch) {
		setSound(sound);
		this.volume = volume;
		this.pitch = pitch;
	}

	public void playTo(Player player, Location location) {
		// parseSound resolves the XSound to a Bukkit Sound on this server; when that gives null,
		// nothing is played and no error is raised.
		Sound sound = getSound().parseSound();

		if (sound != null)
			player.playSound(location, sound, volume, pitch);
	}

	public XSound getSound() {
		return sound;
	}

	public void setSound(XSound sound) {
		this.sound = sound;
	}

	public float getVolume() {
		return volume;
	}

	/**
	 * Takes an int, so a fractional volume can only come from the three-argument constructor.
	 */
	public void setVolume(int value) {
		this.volume = value;
	}

	public float getPitch() {
		return pitch;
	}

	public void setPitch(float pitch) {
		this.pitch = pitch;
	}

}
