/*
 * Parses, holds and applies one enchantment with a level, written as "name;level". fromString
 * resolves the name through XEnchantment first and falls back to Bukkit enchantment names;
 * toString writes the Bukkit name back in the same "name;level" form. applyTo puts the enchantment
 * on the item that an ItemBuilder holds.
 */
package me.PM2.AdvancedCrates.rewards;

import com.cryptomorin.xseries.XEnchantment;

import java.util.Arrays;
import java.util.Optional;

import lombok.SneakyThrows;

import me.PM2.AdvancedCrates.utils.VersionUtils;

import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.meta.EnchantmentStorageMeta;

@SuppressWarnings("UnstableApiUsage")
public class CompressedEnchantment {
    private final Enchantment enchantment;
    private final int level;

    public CompressedEnchantment(Enchantment enchantment, int level) {
        this.enchantment = enchantment;
        this.level = level;
    }

    @SneakyThrows
    public static CompressedEnchantment fromString(String enchantString) {
        // Example: "sharpness;5" gives the name "sharpness" and level 5. Input without a ';' fails
        // at parts[1], and a non-numeric level throws NumberFormatException.
        final String[] parts = enchantString.split(";");
        final Optional<XEnchantment> xenchant = XEnchantment.matchXEnchantment(parts[0].toUpperCase());
        Enchantment enchantment = null;
        final int level = Integer.parseInt(parts[1]);
        if (xenchant.isPresent()) {
            final XEnchantment rawEnchant = xenchant.get();
            // Quick Charge is resolved directly and only on 1.14 or later.
            if (rawEnchant.toString().equalsIgnoreCase("Quick Charge")) {
                if (VersionUtils.Version.v1_14.isServerVersionOrLater()) enchantment = Enchantment.QUICK_CHARGE;
            } else enchantment = rawEnchant.getEnchant();
        } else {
            // Fall back to matching the Bukkit enchantment name.
            enchantment = Arrays.stream(Enchantment.values())
                    .filter(e -> e.getName().equalsIgnoreCase(parts[0])).findFirst().orElse(null);
        }
        // Reached when neither lookup matched, or for Quick Charge on servers older than 1.14.
        if (enchantment == null) throw new Exception();
        return new CompressedEnchantment(enchantment, level);
    }

    /**
     * Metas that store enchantments, such as an enchanted book's, get the enchantment as a stored
     * one with level limits ignored (true), and the meta is written back through setItemMeta. Any
     * other item gets it through addUnsafeEnchantment, which also ignores level limits.
     */
    public void applyTo(ItemBuilder itemBuilder) {
        if (itemBuilder.getItemMeta() instanceof EnchantmentStorageMeta) {
            final EnchantmentStorageMeta meta = (EnchantmentStorageMeta) itemBuilder.getItemMeta();
            meta.addStoredEnchant(enchantment, level, true);
            itemBuilder.setItemMeta(meta);
        } else itemBuilder.getItem().addUnsafeEnchantment(enchantment, level);
    }

    public String toString() {
        return enchantment.getName() + ";" + level;
    }

    public Enchantment getEnchantment() {
        return enchantment;
    }

    public int getLevel() {
        return level;
    }
}
