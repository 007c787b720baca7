// Stand-in for Minecraft's Enchantment: its maximum level, its minimum cost per level and whether it is treasure only.
package net.minecraft.world.item.enchantment;

public class Enchantment {

    private final int maxLevel;
    private final int minCost;
    private final int levelCost;
    private final boolean treasure;

    public Enchantment(int maxLevel, int minCost, int levelCost, boolean treasure) {
        this.maxLevel = maxLevel;
        this.minCost = minCost;
        this.levelCost = levelCost;
        this.treasure = treasure;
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
}
