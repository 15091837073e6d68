package me.PM2.AdvancedCrates.animations.cosmic;

import com.cryptomorin.xseries.XMaterial;

import java.util.Set;

import me.PM2.AdvancedCrates.MonthlyCrate;
import me.PM2.AdvancedCrates.animations.CrateAnimation;
import me.PM2.AdvancedCrates.cratesHandler.Crate;
import me.PM2.AdvancedCrates.hologramHandler.PacketHologram;
import me.PM2.AdvancedCrates.utils.RepeatingTaskHelper;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.entity.Player;
import org.bukkit.event.Listener;

/**
 * The first stage of a cosmic opening, every tick: the crate cracks for two seconds, then breaks
 * under a lightning bolt and a giant chest appears above it, spinning as it rises. Then the same
 * task helper is handed to CosmicAnimationEnd, which shows the rewards and ends the opening.
 */
public class PreCosmicAnimation extends CrateAnimation {

	/**
	 * 40 ticks of cracking (two seconds), then 60 of spinning.
	 */
	static final int BREAKING = 40, SPINNING = 60;

	PacketHologram chest;

	public PreCosmicAnimation(RepeatingTaskHelper taskHelper, Player pl, Location crateLoc, String crateName, Set<Listener> chunks, Crate crate, boolean playPackets) {
		super(taskHelper, pl, crateLoc, crate, "Cosmic_Animation_Sounds");
		this.chunks = chunks;
	}

	@Override
	protected boolean intro(int c) {
		if (c < BREAKING) {
			// A sound and smoke every 5 ticks, 8 times in all.
			if (c % 5 == 0) {
				sound("While_Breaking", center);
				particles(center.clone().add(0, 0.5, 0), "SMOKE", "SMOKE_NORMAL", 10);
			}
		} else if (c == BREAKING) {
			breakCrate();
			// Queued for sendPackets, so only this tick's viewers see the bolt.
			packets.add(handler.getLightningPacket(center));
			chest = head(center.clone().add(0, 1, 0), XMaterial.CHEST.parseItem());
			sound("Giant_Chest_Appears", center);
		} else {
			// Counts 41 to 100 raise the chest 0.01 and turn it 12° each: 0.6 up and two full
			// turns.
			Location turned = chest.getLocation().clone().add(0, 0.01, 0);
			turned.setYaw(turned.getYaw() + 12);
			chest.teleport(turned);
			chest.createTeleportPacket();
			if (c % 10 == 0) sound("While_Giant_Chest_Spinning", center);
		}
		return c == BREAKING + SPINNING;
	}

	/** Hands the opening over to the end stage on the same helper, which keeps its id and viewers. */
	@Override
	protected void open() {
		// Built before this task stops. Its constructor already draws the rewards and spawns their
		// stands.
		CosmicAnimationEnd end = new CosmicAnimationEnd(this, chest);
		taskHelper.setCosmicEndInstance(end);
		// The end stage runs async on the same helper, and its counter goes on from here.
		finished = true;
		Bukkit.getScheduler().cancelTask(taskHelper.getTaskID());
		taskHelper.setTaskID(Bukkit.getServer().getScheduler().scheduleAsyncRepeatingTask(MonthlyCrate.getInstance(), end, 0L, 1L));
	}
}
