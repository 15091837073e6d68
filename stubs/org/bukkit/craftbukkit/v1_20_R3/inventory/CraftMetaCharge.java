// Stand-in for CraftBukkit's CraftMetaCharge: a firework star's one effect.
package org.bukkit.craftbukkit.v1_20_R3.inventory;

import java.util.List;

import org.bukkit.FireworkEffect;
import org.bukkit.inventory.meta.FireworkEffectMeta;

public class CraftMetaCharge extends CraftMetaItem implements FireworkEffectMeta {
	private FireworkEffect effect;

	CraftMetaCharge() {}

	@Override
	public void setEffect(FireworkEffect effect) { this.effect = effect; }

	@Override
	protected List<Object> fields() {
		List<Object> fields = super.fields();
		fields.add(effect);
		return fields;
	}

	@Override
	protected void copyFrom(CraftMetaItem m) {
		super.copyFrom(m);
		effect = ((CraftMetaCharge) m).effect;
	}
}
