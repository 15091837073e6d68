package me.PM2.AdvancedCrates.particles;

import com.google.common.base.Enums;

import java.util.Locale;

import org.bukkit.Location;
import org.bukkit.Particle;
import org.bukkit.configuration.ConfigurationSection;

/**
 * One particle effect drawn around every placed location of a crate, from a section of the
 * crate's CrateParticles:
 * Particle (a Bukkit particle name), Radius (default 1), Points (default 20), Height (default 1).
 * An unknown or missing particle gives no animation.
 */
public class ParticleData {
	private final boolean hasAnimation;
	private final ParticleAnimationEffect particleAnimationEffect;

	public ParticleData(ConfigurationSection section) {
		String name = section.getString("Particle", "");
		Particle particle = Enums.getIfPresent(Particle.class, name.toUpperCase(Locale.ENGLISH)).orNull();
		this.hasAnimation = particle != null;
		this.particleAnimationEffect = new ParticleAnimationEffect(particle, section.getDouble("Radius", 1),
				Math.max(1, section.getInt("Points", 20)), section.getDouble("Height", 1));
	}

	public boolean isHasAnimation() { return hasAnimation; }

	public ParticleAnimationEffect getParticleAnimationEffect() { return particleAnimationEffect; }

	/**
	 * A particle going round the crate in a circle, one point further each tick.
	 */
	public static class ParticleAnimationEffect {
		private final Particle particle;
		private final double radius;
		private final int points;
		private final double height;
		private int step = 0;

		public ParticleAnimationEffect(Particle particle, double radius, int points, double height) {
			this.particle = particle;
			this.radius = radius;
			this.points = points;
			this.height = height;
		}

		public void update() {
			step = (step + 1) % points;
		}

		/**
		 * @param location the crate block's corner, as placed locations are kept.
		 */
		public void display(Location location) {
			if (particle == null || location.getWorld() == null) return;
			double angle = 2 * Math.PI * step / points;
			location.getWorld().spawnParticle(particle, location.clone().add(0.5 + radius * Math.cos(angle), height, 0.5 + radius * Math.sin(angle)), 1);
		}
	}
}
