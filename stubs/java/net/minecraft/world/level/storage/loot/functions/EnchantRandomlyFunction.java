// Stand-in for Minecraft's EnchantRandomlyFunction: one random enchantment from its list (from all when the list is
// empty) at a random level up to its maximum.
package net.minecraft.world.level.storage.loot.functions;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.util.RandomSource;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.level.storage.loot.LootContext;
import net.minecraftforge.registries.ForgeRegistries;

public class EnchantRandomlyFunction {

    private final List<Enchantment> enchantments;

    public EnchantRandomlyFunction(List<Enchantment> enchantments) {
        this.enchantments = enchantments;
    }

    // run
    public ItemStack m_7372_(ItemStack stack, LootContext context) {
        RandomSource random = context.m_230907_();
        // Unlike the game, the stack is not checked, so any enchantment may be chosen.
        List<Enchantment> options = enchantments.isEmpty() ? new ArrayList<>(ForgeRegistries.ENCHANTMENTS.getValues()) : enchantments;
        Enchantment enchantment = options.get(random.m_188503_(options.size()));
        return EnchantmentHelper.enchant(stack, enchantment, 1 + random.m_188503_(enchantment.m_6586_()));
    }
}
