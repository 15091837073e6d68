package me.PM2.AdvancedCrates.particles;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.configuration.ConfigurationSection;

/**
 * A crate's particle effects: one ParticleData per sub-section of its CrateParticles section.
 */
public class CrateParticles {

	private final List<ParticleData> particles = new ArrayList<>();

	/**
	 * @param section the crate's CrateParticles section; null (none configured) gives no particles.
	 */
	public CrateParticles(ConfigurationSection section) {
		if (section == null) return;
		for (String key : section.getKeys(false)) {
			if (section.isConfigurationSection(key)) particles.add(new ParticleData(section.getConfigurationSection(key)));
		}
	}

	public List<ParticleData> getParticles() { return particles; }
}
