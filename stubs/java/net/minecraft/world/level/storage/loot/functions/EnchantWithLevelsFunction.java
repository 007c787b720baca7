// Stand-in for Minecraft's EnchantWithLevelsFunction: enchants as an enchanting table would with its level count.
package net.minecraft.world.level.storage.loot.functions;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.level.storage.loot.LootContext;

public class EnchantWithLevelsFunction {

    /**
     * A fixed count and never treasure; the game's takes a number provider and a treasure flag.
     */
    private final int levels;

    public EnchantWithLevelsFunction(int levels) {
        this.levels = levels;
    }

    // run
    public ItemStack m_7372_(ItemStack stack, LootContext context) {
        return EnchantmentHelper.enchantItem(context.m_230907_(), stack, levels);
    }
}
