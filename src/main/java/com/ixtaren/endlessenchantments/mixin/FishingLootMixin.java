/*
 * After EnchantRandomlyFunction.run returns, this raises enchantment levels on loot whose context
 * tool matches Items.f_42523_. The luck level is read from that tool through m_44843_ and scales
 * both the base roll chance and every bonus threshold in rollBonusLevels. Caps come from the
 * fishing max-level cache, with Config.fishingDefaultMaxLevel as the fallback, and probabilities
 * come from Config.FISHING_PROBABILITY_RANGES. The context's RandomSource supplies every draw.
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
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.level.storage.loot.LootContext;
import net.minecraft.world.level.storage.loot.functions.EnchantRandomlyFunction;
import net.minecraft.world.level.storage.loot.parameters.LootContextParams;
import net.minecraftforge.registries.ForgeRegistries;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

// Mixin for fishing loot to enhance enchantments (luck stat affects this)
@Mixin(EnchantRandomlyFunction.class)
public abstract class FishingLootMixin {

    @Inject(method = "run", at = @At("RETURN"), cancellable = true)
    private void enhanceFishingEnchantments(ItemStack stack, LootContext context, CallbackInfoReturnable<ItemStack> cir) {
                if (!Config.fishingEnhancedEnabled) return;

         // This is the exact opposite of the dungeon check on the same method, which returns on a
         // match and proceeds on null or on an exception, so a stack passes through at most one of
         // the two.
         if (!isFishingContext(context)) return;

        ItemStack result = cir.getReturnValue();
        if (result.m_41619_()) return;

        Map<Enchantment, Integer> currentEnchs = EnchantmentHelper.m_44831_(result);
        if (currentEnchs.isEmpty()) return;

        RandomSource random = context.m_230907_();
        
                 int luckLevel = 0;
        
         // This lookup needs no try because isFishingContext has just made the same call
         // successfully.
         ItemStack tool = context.m_78953_(LootContextParams.f_81463_);
        if (tool != null) {
            luckLevel = EnchantmentHelper.m_44843_(Enchantments.f_44953_, tool);
        }
        
         // With luck 3 and a multiplier of 0.5, luckBonus is 2.5, so a base chance of 0.2 becomes
         // 0.5; the min keeps larger products at 1.0.
         double luckBonus = 1.0 + (luckLevel * Config.fishingLuckMultiplier);
        double adjustedBaseChance = Math.min(1.0, Config.fishingBaseRollChance * luckBonus);
        
        // Only roll if random is below adjusted base chance
        if (random.m_188500_() >= adjustedBaseChance) return;

        // The copy receives the raised levels while currentEnchs is iterated, and other entries
        // keep their current value.
        Map<Enchantment, Integer> enhanced = new HashMap<>(currentEnchs);
        boolean changed = false;

        // Try to enhance each enchantment (one by one, with luck bonus)
        for (Map.Entry<Enchantment, Integer> entry : currentEnchs.entrySet()) {
            Enchantment ench = entry.getKey();
            int currentLevel = entry.getValue();
            
            ResourceLocation key = ForgeRegistries.ENCHANTMENTS.getKey(ench);
            if (key == null) continue;
            
            String enchKey = key.toString();
            
            if (Config.ENCHANTMENT_BLACKLIST_CACHE.contains(enchKey)) {
                continue;
            }
            
            int vanillaMax = ench.m_6586_();
            // An enchantment with no fishing cap entry falls back to
            // Config.fishingDefaultMaxLevel.
            int configMax = Config.ENCHANTMENT_FISHING_MAX_LEVELS_CACHE.getOrDefault(enchKey, Config.fishingDefaultMaxLevel);
            
            int bonusLevels = rollBonusLevels(random, luckLevel, vanillaMax, configMax);
            // Counted from m_6586_, so even a zero bonus lifts a level that is below it to that
            // value.
            int newLevel = vanillaMax + bonusLevels;
            
            if (newLevel > currentLevel) {
                enhanced.put(ench, newLevel);
                changed = true;
            }
        }

        // The stack is written and returned again only when some level rose.
        if (changed) {
            EnchantmentHelper.m_44865_(enhanced, result);
            cir.setReturnValue(result);
        }
    }

    /**
     * Any exception or a null tool counts as not fishing, so the enhancement is skipped.
     */
    private boolean isFishingContext(LootContext context) {
        try {
             ItemStack tool = context.m_78953_(LootContextParams.f_81463_);
            if (tool == null) return false;
            return tool.m_150930_(Items.f_42523_);
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Uses the same highest-first threshold walk as the dungeon version, but each threshold is
     * multiplied by luckBonus and capped at 1.0. A base probability of 0.1 for bonus 2 with
     * luckBonus 2.5 becomes 0.25, so a roll of 0.2 returns 2.
     */
    private int rollBonusLevels(RandomSource random, int luckLevel, int vanillaMax, int configMax) {
        double roll = random.m_188500_();
        
        // This repeats the formula from the base-chance step, so the luck scaling matches in both
        // places.
        double luckBonus = 1.0 + (luckLevel * Config.fishingLuckMultiplier);
        
         int maxBonus = configMax - vanillaMax;
        
        // A cap not above vanillaMax allows no bonus, after the roll has already been drawn.
        if (maxBonus <= 0) return 0;

         for (int bonus = maxBonus; bonus >= 1; bonus--) {
            double baseProbability = Config.getInterpolatedProbability(Config.FISHING_PROBABILITY_RANGES, bonus);
            double adjustedProbability = Math.min(1.0, baseProbability * luckBonus);
            if (roll < adjustedProbability) {
                return bonus;
            }
        }
        
        return 0;
    }
}
