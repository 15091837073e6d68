// Stand-in for CraftBukkit's CraftMetaPotion: a potion's base type, custom effects and colour.
package org.bukkit.craftbukkit.v1_20_R3.inventory;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Color;
import org.bukkit.inventory.meta.PotionMeta;
import org.bukkit.potion.PotionData;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionType;

public class CraftMetaPotion extends CraftMetaItem implements PotionMeta {
	private PotionData base = new PotionData(PotionType.UNCRAFTABLE);
	private final List<PotionEffect> effects = new ArrayList<>();
	private Color color;

	CraftMetaPotion() {}

	@Override
	public void setBasePotionData(PotionData data) { base = data; }

	@Override
	public PotionData getBasePotionData() { return base; }

	@Override
	public List<PotionEffect> getCustomEffects() { return List.copyOf(effects); }

	/** Adds the effect, or replaces one of its type when overwrite is true. */
	@Override
	public boolean addCustomEffect(PotionEffect effect, boolean overwrite) {
		// A null effect is added here when the list is empty, and gives a NullPointerException
		// otherwise, while CraftBukkit rejects null with an IllegalArgumentException.
		for (int i = 0; i < effects.size(); i++) {
			if (!effects.get(i).getType().equals(effect.getType())) continue;
			if (!overwrite || effects.get(i).equals(effect)) return false;
			effects.set(i, effect);
			return true;
		}
		return effects.add(effect);
	}

	@Override
	public boolean hasColor() { return color != null; }

	@Override
	public Color getColor() { return color; }

	@Override
	public void setColor(Color color) { this.color = color; }

	@Override
	protected List<Object> fields() {
		List<Object> fields = super.fields();
		fields.add(base);
		fields.add(effects);
		fields.add(color);
		return fields;
	}

	@Override
	protected void copyFrom(CraftMetaItem m) {
		super.copyFrom(m);
		CraftMetaPotion p = (CraftMetaPotion) m;
		base = p.base;
		effects.addAll(p.effects);
		color = p.color;
	}
}
