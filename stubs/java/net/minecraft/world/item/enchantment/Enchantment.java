// Stand-in for Minecraft's Enchantment: its maximum level, its minimum cost per level, whether it is treasure only, the
// category of items it goes on and the exclusive set (as the damage enchantments are) whose members don't go together.
package net.minecraft.world.item.enchantment;

import net.minecraft.world.item.ItemStack;

public class Enchantment {

    private final int maxLevel;
    private final int minCost;
    private final int levelCost;
    private final boolean treasure;
    private final String category;
    private final String exclusiveSet;

    public Enchantment(int maxLevel, int minCost, int levelCost, boolean treasure, String category, String exclusiveSet) {
        this.maxLevel = maxLevel;
        this.minCost = minCost;
        this.levelCost = levelCost;
        this.treasure = treasure;
        this.category = category;
        this.exclusiveSet = exclusiveSet;
    }

    // getMaxLevel
    public int m_6586_() {
        return maxLevel;
    }

    // getMinCost(level)
    public int m_6183_(int level) {
        return minCost + (level - 1) * levelCost;
    }

    // isTreasureOnly
    public boolean m_6591_() {
        return treasure;
    }

    // canEnchant(stack): "breakable" takes every damageable item, any other category the items that belong to it
    public boolean m_6081_(ItemStack stack) {
        return category.equals("breakable") ? stack.m_41763_() : stack.m_41720_().categories.contains(category);
    }

    // isCompatibleWith(other)
    public boolean m_44695_(Enchantment other) {
        return this != other && (exclusiveSet == null || !exclusiveSet.equals(other.exclusiveSet));
    }
}
