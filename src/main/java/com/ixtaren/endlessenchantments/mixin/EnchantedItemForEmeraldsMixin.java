/*
 * When any level changes, this replaces the offer built by
 * VillagerTrades$EnchantedItemForEmeralds.getOffer. modifyEnchantedItem redraws every registered,
 * non-blacklisted enchantment on the offer's result through rollForLevel, which uses
 * Config.VILLAGER_PROBABILITY_CURVE_CACHE and the villager max-level cache. It rebuilds the whole
 * enchantment map, writes it onto newItem and prices the new offer from the original one. Any
 * exception is logged, and the original offer stays because the return value is set only as the
 * final step.
 */
package com.ixtaren.endlessenchantments.mixin;

import com.ixtaren.endlessenchantments.Config;
import com.ixtaren.endlessenchantments.EndlessEnchantments;

import java.util.HashMap;
import java.util.Map;
import java.util.NavigableMap;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.item.trading.MerchantOffer;
import net.minecraftforge.registries.ForgeRegistries;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(targets = "net.minecraft.world.entity.npc.VillagerTrades$EnchantedItemForEmeralds")
public class EnchantedItemForEmeraldsMixin {
    
    @Inject(method = "getOffer", at = @At("RETURN"), cancellable = true)
    private void modifyEnchantedItem(Entity trader, RandomSource random, CallbackInfoReturnable<MerchantOffer> cir) {
        try {
            MerchantOffer originalOffer = cir.getReturnValue();
            if (originalOffer == null) return;

            ItemStack result = originalOffer.m_45368_();
            Map<Enchantment, Integer> enchantments = EnchantmentHelper.m_44831_(result);
            
            if (enchantments.isEmpty()) return;

            // The new map must hold every entry, skipped ones included, because it is written as
            // the item's complete enchantment set.
            Map<Enchantment, Integer> newEnchantments = new HashMap<>();
            boolean modified = false;

            // Modify each enchantment independently
            for (Map.Entry<Enchantment, Integer> entry : enchantments.entrySet()) {
                Enchantment ench = entry.getKey();
                int vanillaLevel = entry.getValue();

                ResourceLocation key = ForgeRegistries.ENCHANTMENTS.getKey(ench);
                // Unregistered enchantments are copied unchanged so that they survive the rewrite.
                if (key == null) {
                    newEnchantments.put(ench, vanillaLevel);
                    continue;
                }
                String enchKey = key.toString();

                // Blacklisted enchantments keep their level for the same reason.
                if (Config.ENCHANTMENT_BLACKLIST_CACHE.contains(enchKey)) {
                    newEnchantments.put(ench, vanillaLevel);
                    continue;
                }

                // Without a cap entry the limit is Short.MAX_VALUE, which leaves only the curve to
                // bound the level.
                int configMax = Config.ENCHANTMENT_VILLAGER_MAX_LEVELS_CACHE.getOrDefault(enchKey, (int) Short.MAX_VALUE);
                // Each enchantment gets its own draw, so two enchantments can land on different
                // curve levels.
                int newLevel = rollForLevel(random, vanillaLevel, configMax);
                
                newEnchantments.put(ench, newLevel);
                // A redraw that lands back on vanillaLevel doesn't count as a change.
                if (newLevel != vanillaLevel) modified = true;
            }

            if (modified) {
                // Enchantments are written onto newItem, taken from result.m_41777_(), rather than
                // onto result itself.
                ItemStack newItem = result.m_41777_();
                EnchantmentHelper.m_44865_(newEnchantments, newItem);
                
                // Make modified items more expensive
                int emeraldCost = Math.min(64, originalOffer.m_45352_().m_41613_() + 5);
                
                // The price is the original first cost's m_41613_ plus 5, capped at 64: 20 becomes
                // 25 and 62 becomes 64. Uses, experience and multiplier are copied from the
                // original.
                MerchantOffer newOffer = new MerchantOffer(
                    new ItemStack(Items.f_42616_, emeraldCost), // Emeralds
                    newItem,                                    // Enchanted item
                    originalOffer.m_45373_(),                   // Max uses
                    originalOffer.m_45379_(),                   // Villager experience
                    originalOffer.m_45378_()                    // Price multiplier
                );
                
                cir.setReturnValue(newOffer);
            }
        } catch (Exception e) {
            EndlessEnchantments.LOGGER.error("Error in EnchantedItemForEmeraldsMixin:", e);
        }
    }
    
    /**
     * Uses the same selection as the book mixin: one draw, curve keys walked from highest down,
     * and the first probability above the roll wins. It falls back to vanillaLevel when nothing
     * matches or the curve is empty, then clamps the result to configMax.
     */
    private static int rollForLevel(RandomSource random, int vanillaLevel, int configMax) {
        if (Config.VILLAGER_PROBABILITY_CURVE_CACHE.isEmpty()) {
            return vanillaLevel;
        }
        
        double roll = random.m_188500_();

        // Iterate from highest level to lowest; the first level whose probability
        // exceeds the roll is the one selected.
        NavigableMap<Integer, Double> curve = Config.VILLAGER_PROBABILITY_CURVE_CACHE.descendingMap();

        // This is returned, subject only to the configMax clamp, when the roll is at or above
        // every curve probability.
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
