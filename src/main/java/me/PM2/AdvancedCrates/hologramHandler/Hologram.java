package me.PM2.AdvancedCrates.hologramHandler;

/**
 * A hologram the plugin hides from every player when it shuts down (MonthlyCrate.holograms).
 */
public interface Hologram {

	void hideFromAll();
}
