// Stand-in for CraftBukkit's CraftMetaFirework: a rocket's effects and flight power.
package org.bukkit.craftbukkit.v1_20_R3.inventory;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.FireworkEffect;
import org.bukkit.inventory.meta.FireworkMeta;

public class CraftMetaFirework extends CraftMetaItem implements FireworkMeta {
	private final List<FireworkEffect> effects = new ArrayList<>();
	private int power;

	CraftMetaFirework() {}

	/**
	 * A null effect is kept here and fails only later, when List.copyOf in getEffects throws.
	 * CraftBukkit rejects null at once.
	 */
	@Override
	public void addEffect(FireworkEffect effect) { effects.add(effect); }

	@Override
	public void addEffects(Iterable<FireworkEffect> effects) { effects.forEach(this.effects::add); }

	@Override
	public List<FireworkEffect> getEffects() { return List.copyOf(effects); }

	@Override
	public int getPower() { return power; }

	@Override
	public void setPower(int power) {
		if (power < 0 || power > 255) throw new IllegalArgumentException("Power cannot be less than zero or greater than 255: " + power);
		this.power = power;
	}

	@Override
	protected List<Object> fields() {
		List<Object> fields = super.fields();
		fields.add(effects);
		fields.add(power);
		return fields;
	}

	@Override
	protected void copyFrom(CraftMetaItem m) {
		super.copyFrom(m);
		effects.addAll(((CraftMetaFirework) m).effects);
		power = ((CraftMetaFirework) m).power;
	}
}
