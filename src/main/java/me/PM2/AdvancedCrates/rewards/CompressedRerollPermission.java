/*
 * Holds a permission node, an amount and an extra message for players who lack the permission. All
 * three are set once in the constructor and read through getters.
 */
package me.PM2.AdvancedCrates.rewards;

public class CompressedRerollPermission {
    String permission;
    int amount;
    String additionalMessageNoPerm;

    public CompressedRerollPermission(String permission, int amount, String additionalMessageNoPerm) {
        this.permission = permission;
        this.amount = amount;
        this.additionalMessageNoPerm = additionalMessageNoPerm;
    }

    public String getPermission() {
        return permission;
    }

    public int getAmount() {
        return amount;
    }

    public String getAdditionalNoPermMessage() {
        return additionalMessageNoPerm;
    }
}
