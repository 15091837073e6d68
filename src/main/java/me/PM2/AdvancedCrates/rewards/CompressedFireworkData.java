/*
 * Holds a list of firework effects and a flight power, and writes them onto a firework rocket or a
 * firework star item. The constructors that take a single effect wrap it in a one-element list and
 * leave power at 0. applyTo picks its path from the item's meta type.
 */
package me.PM2.AdvancedCrates.rewards;

import java.util.Collections;
import java.util.List;

import org.bukkit.FireworkEffect;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.FireworkEffectMeta;
import org.bukkit.inventory.meta.FireworkMeta;

public class CompressedFireworkData {
    int power;
    List<FireworkEffect> effectList;
    boolean isStar = false;

    public CompressedFireworkData(List<FireworkEffect> effectList, int power) {
        this.effectList = effectList;
        this.power = power;
    }

    public CompressedFireworkData(List<FireworkEffect> effectList, int power, boolean isStar) {
        this.effectList = effectList;
        this.power = power;
        this.isStar = isStar;
    }

    public CompressedFireworkData(FireworkEffect effect) {
        this.effectList = Collections.singletonList(effect);
    }

    public CompressedFireworkData(FireworkEffect effect, boolean isStar) {
        this.effectList = Collections.singletonList(effect);
        this.isStar = isStar;
    }


    public int getPower() {
        return power;
    }

    public List<FireworkEffect> getEffectList() {
        return effectList;
    }

    public void setPower(int power) {
        this.power = power;
    }

    public void setEffectList(List<FireworkEffect> effectList) {
        this.effectList = effectList;
    }

    public void setEffectList(FireworkEffect effect) {
        this.effectList = Collections.singletonList(effect);
    }

    /**
     * Rockets get the power, and every effect is added to those already there. Stars take only the
     * first effect, so an empty list fails there with an index exception. An item with any other
     * meta comes back unchanged. The same ItemStack is modified and returned.
     */
    ItemStack applyTo(ItemStack firework) {
        if (firework.getItemMeta() instanceof FireworkMeta) {
            FireworkMeta fireworkMeta = (FireworkMeta) firework.getItemMeta();
            fireworkMeta.setPower(power);
            fireworkMeta.addEffects(effectList);
            firework.setItemMeta(fireworkMeta);
        } else if (firework.getItemMeta() instanceof FireworkEffectMeta) {
            FireworkEffectMeta fireworkMeta = (FireworkEffectMeta) firework.getItemMeta();
            fireworkMeta.setEffect(effectList.get(0));
            firework.setItemMeta(fireworkMeta);
        }
        return firework;
    }
}
