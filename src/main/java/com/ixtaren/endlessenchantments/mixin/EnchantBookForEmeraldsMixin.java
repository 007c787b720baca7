/*
 * When a level redraw changes a book's enchantment, this replaces the offer built by
 * VillagerTrades$EnchantBookForEmeralds.getOffer. modifyEnchantmentLevel reads the first
 * enchantment from the offer's result and skips it if it is unregistered or blacklisted. Otherwise
 * rollForLevel draws a level from Config.VILLAGER_PROBABILITY_CURVE_CACHE, capped by the villager
 * max-level cache. A changed level yields a fresh book and a new offer with its own emerald price.
 * Any exception is logged and the original offer stays, since the return value is replaced only as
 * the last step.
 */
package com.ixtaren.endlessenchantments.mixin;

import com.ixtaren.endlessenchantments.Config;
import com.ixtaren.endlessenchantments.EndlessEnchantments;

import java.util.Map;
import java.util.NavigableMap;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.EnchantedBookItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.item.enchantment.EnchantmentInstance;
import net.minecraft.world.item.trading.MerchantOffer;
import net.minecraftforge.registries.ForgeRegistries;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(targets = "net.minecraft.world.entity.npc.VillagerTrades$EnchantBookForEmeralds")
public class EnchantBookForEmeraldsMixin {
    
    @Inject(method = "getOffer", at = @At("RETURN"), cancellable = true)
    private void modifyEnchantmentLevel(Entity trader, RandomSource random, CallbackInfoReturnable<MerchantOffer> cir) {
        try {
            MerchantOffer originalOffer = cir.getReturnValue();
            if (originalOffer == null) return;

            ItemStack result = originalOffer.m_45368_();
            if (!result.m_150930_(Items.f_42690_)) return; // Not enchanted book

            // Get enchantments from the book
            Map<Enchantment, Integer> enchantments = EnchantmentHelper.m_44882_(EnchantedBookItem.m_41163_(result));
            if (enchantments.isEmpty()) return;

            // Modify the first enchantment (books typically have one)
            Map.Entry<Enchantment, Integer> first = enchantments.entrySet().iterator().next();
            Enchantment ench = first.getKey();
            // Only this entry carries over: the replacement book is built from a single
            // EnchantmentInstance, so further enchantments on the original book are dropped.
            int vanillaLevel = first.getValue();

            // Check blacklist using cached values
            ResourceLocation key = ForgeRegistries.ENCHANTMENTS.getKey(ench);
            if (key == null) return;
            String enchKey = key.toString();
            
            if (Config.ENCHANTMENT_BLACKLIST_CACHE.contains(enchKey)) return;

            // Without a villager cap entry the limit is Short.MAX_VALUE, which leaves the curve as
            // the only bound.
            int configMax = Config.ENCHANTMENT_VILLAGER_MAX_LEVELS_CACHE.getOrDefault(enchKey, (int) Short.MAX_VALUE);
            
            // Roll for new level
            int newLevel = rollForLevel(random, vanillaLevel, configMax);

            // Create new book with enhanced enchantment
            if (newLevel != vanillaLevel) {
                // The replacement is a new stack rather than an edit of the original result, so
                // the original offer's stack is left untouched.
                ItemStack newBook = new ItemStack(Items.f_42690_);
                EnchantedBookItem.m_41153_(newBook, new EnchantmentInstance(ench, newLevel));
                
                // Calculate emeralds needed (based on vanilla formula with bonus)
                int emeraldCost = Math.min(64, 2 + random.m_188503_(5 + newLevel * 10) + 3 * newLevel);
                // Treasure enchantments cost more
                if (ench.m_6591_()) {
                    // The 64 cap is applied again after doubling; at newLevel 20 the fixed part 2
                    // + 3 * 20 is already 62 before the m_188503_ term is added.
                    emeraldCost = Math.min(64, emeraldCost * 2);
                }

                // Only m_45379_ is copied from originalOffer; the use limit and multiplier are
                // fixed at 12 and 0.2F.
                MerchantOffer newOffer = new MerchantOffer(
                    new ItemStack(Items.f_42616_, emeraldCost), // Emeralds
                    new ItemStack(Items.f_42517_),              // Book (input)
                    newBook,                                    // Enchanted book (output)
                    12,                                         // Max uses
                    originalOffer.m_45379_(),                   // Villager experience
                    0.2F                                        // Price multiplier
                );
                
                cir.setReturnValue(newOffer);
            }
        } catch (Exception e) {
            EndlessEnchantments.LOGGER.error("Error in EnchantBookForEmeraldsMixin:", e);
        }
    }
    
    /**
     * Makes one draw and walks curve keys from highest to lowest, taking the first whose
     * probability exceeds the roll. With a curve of 1:1.0, 5:0.3, 10:0.05, a roll of 0.2 gives 5
     * and 0.02 gives 10. The result can be below vanillaLevel. An empty curve returns vanillaLevel
     * without drawing.
     */
    private static int rollForLevel(RandomSource random, int vanillaLevel, int configMax) {
        if (Config.VILLAGER_PROBABILITY_CURVE_CACHE.isEmpty()) {
            return vanillaLevel;
        }
        
        double roll = random.m_188500_();

        // Iterate from highest level to lowest; the first level whose probability
        // exceeds the roll is the one selected.
        NavigableMap<Integer, Double> curve = Config.VILLAGER_PROBABILITY_CURVE_CACHE.descendingMap();

        // This stays the answer when no curve entry exceeds the roll.
        int selectedLevel = vanillaLevel;

        for (var entry : curve.entrySet()) {
            if (roll < entry.getValue()) {
                selectedLevel = entry.getKey();
                break;
            }
        }

        // Ensure we never exceed the configured max
        return Math.min(selectedLevel, configMax);
    }
}
