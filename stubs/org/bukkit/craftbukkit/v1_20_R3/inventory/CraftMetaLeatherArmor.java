// Stand-in for CraftBukkit's CraftMetaLeatherArmor: the dye colour of leather armour.
package org.bukkit.craftbukkit.v1_20_R3.inventory;

import java.util.List;

import org.bukkit.Color;
import org.bukkit.inventory.meta.LeatherArmorMeta;

public class CraftMetaLeatherArmor extends CraftMetaItem implements LeatherArmorMeta {
	/** Undyed leather's colour. */
	private static final Color DEFAULT = Color.fromRGB(0xA06540);

	private Color color = DEFAULT;

	CraftMetaLeatherArmor() {}

	@Override
	public Color getColor() { return color; }

	@Override
	public void setColor(Color color) { this.color = color == null ? DEFAULT : color; }

	@Override
	protected List<Object> fields() {
		List<Object> fields = super.fields();
		fields.add(color);
		return fields;
	}

	@Override
	protected void copyFrom(CraftMetaItem m) {
		super.copyFrom(m);
		color = ((CraftMetaLeatherArmor) m).color;
	}
}
