package me.PM2.AdvancedCrates.rewards;

import de.tr7zw.advancedcrates.nbtapi.utils.MinecraftVersion;

import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.PotionMeta;
import org.bukkit.potion.Potion;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;

/**
 * A potion effect that can write itself onto a potion item and round-trip as
 * "type;duration;amplifier".
 */
public class CompressedPotionEffect extends PotionEffect {

    public CompressedPotionEffect(PotionEffectType type, int duration, int amplifier) {
        super(type, duration, amplifier);
    }

    @SuppressWarnings("deprecation")
    public ItemStack applyTo(ItemStack potion) {
        // 1.8 R3 also goes through the legacy Potion API; every version adds the effect to the
        // meta, replacing one of the same type.
        if (MinecraftVersion.getVersion() != MinecraftVersion.MC1_8_R3) {
            // Non-potion items pass through untouched.
            if (potion.getItemMeta() instanceof PotionMeta) {
                final PotionMeta meta = (PotionMeta) potion.getItemMeta();
                meta.addCustomEffect(this, true);
                potion.setItemMeta(meta);
            }
        } else {
            final Potion potionStat = Potion.fromItemStack(potion);
            // The legacy Potion's effects are derived from its type, so the effect goes on the meta.
            final PotionMeta meta = (PotionMeta) potion.getItemMeta();
            meta.addCustomEffect(this, true);
            potion.setItemMeta(meta);
            potionStat.apply(potion);
        }
        return potion;
    }

    @Override
    public String toString() {
        return getType().getName() + ";" + getDuration() + ";" + getAmplifier();
    }

    /**
     * Needs three ";" parts or indexing fails; an unknown type name gives a null type.
     */
    public static CompressedPotionEffect fromString(String potionData) {
        final String[] parts = potionData.split(";");
        final PotionEffectType type = PotionEffectType.getByName(parts[0]);
        final int duration = Integer.parseInt(parts[1]);
        final int amplifier = Integer.parseInt(parts[2]);
        return new CompressedPotionEffect(type, duration, amplifier);
    }
}
