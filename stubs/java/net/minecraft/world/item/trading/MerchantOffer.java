// Stand-in for Minecraft's MerchantOffer: what a villager asks, what it gives, its uses, experience and price multiplier.
package net.minecraft.world.item.trading;

import net.minecraft.world.item.ItemStack;

/**
 * Unlike the game's offer, it keeps no use count, demand or special price, so the cost never
 * changes and the offer never runs out.
 */
public class MerchantOffer {

    private final ItemStack baseCostA;
    private final ItemStack costB;
    private final ItemStack result;
    private final int maxUses;
    private final int xp;
    private final float priceMultiplier;

    public MerchantOffer(ItemStack baseCostA, ItemStack result, int maxUses, int xp, float priceMultiplier) {
        this(baseCostA, ItemStack.EMPTY, result, maxUses, xp, priceMultiplier);
    }

    public MerchantOffer(ItemStack baseCostA, ItemStack costB, ItemStack result, int maxUses, int xp, float priceMultiplier) {
        this.baseCostA = baseCostA;
        this.costB = costB;
        this.result = result;
        this.maxUses = maxUses;
        this.xp = xp;
        this.priceMultiplier = priceMultiplier;
    }

    // getBaseCostA
    public ItemStack m_45352_() {
        return baseCostA;
    }

    public ItemStack getCostB() {
        return costB;
    }

    // getResult
    public ItemStack m_45368_() {
        return result;
    }

    // getMaxUses
    public int m_45373_() {
        return maxUses;
    }

    // getPriceMultiplier
    public float m_45378_() {
        return priceMultiplier;
    }

    // getXp
    public int m_45379_() {
        return xp;
    }

    @Override
    public String toString() {
        return baseCostA + (costB.m_41619_() ? "" : " + " + costB) + " -> " + result + " (" + maxUses + " uses, " + xp + " xp, x" + priceMultiplier + ")";
    }
}
