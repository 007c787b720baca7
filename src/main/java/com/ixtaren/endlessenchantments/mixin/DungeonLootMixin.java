/*
 * After EnchantWithLevelsFunction.run returns, this applies the same level raise as the
 * EnchantRandomlyFunction dungeon mixin. It skips when tool matches Items.f_42523_, then checks
 * Config.dungeonEnhancedEnabled and makes one base roll against Config.dungeonBaseRollChance. Each
 * registered, non-blacklisted enchantment can then be raised to m_6586_ plus a bonus from
 * rollBonusLevels. Caps come from the dungeon max-level cache, with Config.dungeonDefaultMaxLevel
 * as the fallback, and probabilities come from Config.DUNGEON_PROBABILITY_RANGES.
 */
package com.ixtaren.endlessenchantments.mixin;

import com.ixtaren.endlessenchantments.Config;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.level.storage.loot.LootContext;
import net.minecraft.world.level.storage.loot.functions.EnchantWithLevelsFunction;
import net.minecraft.world.level.storage.loot.parameters.LootContextParams;
import net.minecraftforge.registries.ForgeRegistries;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

// Enhances loot enchanted through EnchantWithLevelsFunction
@Mixin(EnchantWithLevelsFunction.class)
public abstract class DungeonLootMixin {
    
    @Inject(method = "run", at = @At("RETURN"), cancellable = true)
    private void enhanceDungeonEnchantments(ItemStack stack, LootContext context, CallbackInfoReturnable<ItemStack> cir) {
               if (!Config.dungeonEnhancedEnabled) return;

        // The try lets a context whose tool lookup throws fall through to enhancement instead of
        // aborting the loot function.
        try {
            ItemStack tool = context.m_78953_(LootContextParams.f_81463_);
            if (tool != null && tool.m_150930_(Items.f_42523_)) {
                return;
            }
        } catch (Exception e) {
            // If we can't get the tool, continue anyway
        }

        // The stack that gets changed is the value run returned, not the stack parameter.
        ItemStack result = cir.getReturnValue();
        if (result.m_41619_()) return;

        Map<Enchantment, Integer> currentEnchs = EnchantmentHelper.m_44831_(result);
        if (currentEnchs.isEmpty()) return;

        RandomSource random = context.m_230907_();
        
        // This single draw decides for the whole stack; failing it leaves every enchantment as it
        // was.
        if (random.m_188500_() >= Config.dungeonBaseRollChance) return;

        // The copy starts with every current level, so only the raised entries differ when it is
        // written back.
        Map<Enchantment, Integer> enhanced = new HashMap<>(currentEnchs);
        boolean changed = false;

        for (Map.Entry<Enchantment, Integer> entry : currentEnchs.entrySet()) {
            Enchantment ench = entry.getKey();
            int currentLevel = entry.getValue();
            
            ResourceLocation key = ForgeRegistries.ENCHANTMENTS.getKey(ench);
            if (key == null) continue;
            
            String enchKey = key.toString();
            if (Config.ENCHANTMENT_BLACKLIST_CACHE.contains(enchKey)) continue;
            
            int vanillaMax = ench.m_6586_();
            int configMax = Config.ENCHANTMENT_DUNGEON_MAX_LEVELS_CACHE.getOrDefault(enchKey, Config.dungeonDefaultMaxLevel);
            
            int bonusLevels = rollBonusLevels(random, vanillaMax, configMax);
            // With vanillaMax 5 and a bonus of 2 the level becomes 7, replacing any current level
            // below 7.
            int newLevel = vanillaMax + bonusLevels;
            
            if (newLevel > currentLevel) {
                enhanced.put(ench, newLevel);
                changed = true;
            }
        }

        // Nothing is written unless some enchantment actually rose, so an unchanged stack passes
        // through as run produced it.
        if (changed) {
            EnchantmentHelper.m_44865_(enhanced, result);
            cir.setReturnValue(result);
        }
    }

    /**
     * Thresholds are tested from the largest bonus down against one roll; a roll above every
     * threshold, or a cap not above vanillaMax, returns 0.
     */
    private int rollBonusLevels(RandomSource random, int vanillaMax, int configMax) {
        double roll = random.m_188500_();
        int maxBonus = configMax - vanillaMax;
        
        if (maxBonus <= 0) return 0;
        
        for (int bonus = maxBonus; bonus >= 1; bonus--) {
            if (roll < Config.getInterpolatedProbability(Config.DUNGEON_PROBABILITY_RANGES, bonus)) {
                return bonus;
            }
        }
        return 0;
    }
}
