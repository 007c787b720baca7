/*
 * Builds custom anvil results that merge enchantments and let levels rise above the game's usual
 * maximum, up to limits read from Config. Every anvil update goes through onAnvilUpdate, which
 * sorts the two input stacks into a pair of books, an item with a book, or two stacks of the same
 * item, and hands them to a matching builder. Each builder merges the two enchantment maps with
 * combineLevels and capLevel and adds up a price with getEnchantmentCost. It then sets an output,
 * a cost of at least 1 and one material, but only when something changed.
 */
package com.ixtaren.endlessenchantments;

import com.mojang.logging.LogUtils;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.EnchantedBookItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.item.enchantment.EnchantmentInstance;
import net.minecraftforge.event.AnvilUpdateEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.registries.ForgeRegistries;

import org.slf4j.Logger;

public class AnvilEnchantHandler {

    private static final Logger LOGGER = LogUtils.getLogger();

    /**
     * Runs on every anvil update; any path that returns without calling setOutput leaves the event
     * as it arrived.
     */
    @SubscribeEvent
    public static void onAnvilUpdate(AnvilUpdateEvent event) {
        ItemStack left = event.getLeft();
        ItemStack right = event.getRight();

        // If m_41619_ holds for either slot, no custom result is offered.
        if (left.m_41619_() || right.m_41619_()) return;

        boolean leftIsBook = left.m_150930_(Items.f_42690_);
        boolean rightIsBook = right.m_150930_(Items.f_42690_);

        // A book on the left with a non-book on the right matches none of the branches and is left
        // alone.
        if (leftIsBook && rightIsBook) {
            handleBookCombining(event, left, right);
        } else if (!leftIsBook && rightIsBook) {
            handleApplyToItem(event, left, right);
        } else if (!leftIsBook && !rightIsBook && left.m_41720_() == right.m_41720_()) {
            handleItemCombining(event, left, right);
        }
    }

    /**
     * Merges two books without checking whether their enchantments conflict, so a result book can
     * hold conflicting enchantments.
     */
    private static void handleBookCombining(AnvilUpdateEvent event, ItemStack book1, ItemStack book2) {
        Map<Enchantment, Integer> ench1 = EnchantmentHelper.m_44882_(EnchantedBookItem.m_41163_(book1));
        Map<Enchantment, Integer> ench2 = EnchantmentHelper.m_44882_(EnchantedBookItem.m_41163_(book2));

        if (ench1.isEmpty() && ench2.isEmpty()) return;

        Map<Enchantment, Integer> result = new HashMap<>();
        int totalCost = 0;
        boolean changed = false;

        for (Map.Entry<Enchantment, Integer> entry : ench1.entrySet()) {
            Enchantment ench = entry.getKey();
            int level1 = entry.getValue();
            int level2 = ench2.getOrDefault(ench, 0);

            // Equal levels step up by one and unequal ones keep the higher, e.g. 3 and 3 give 4,
            // while 3 and 5 give 5, before capping.
            int finalLevel = combineLevels(ench, level1, level2);
            if (finalLevel > 0) {
                result.put(ench, finalLevel);
                changed = true;
                totalCost += getEnchantmentCost(ench, finalLevel);
            }
        }

        // Add enchantments only in book2
        for (Map.Entry<Enchantment, Integer> entry : ench2.entrySet()) {
            // An enchantment only on book2 keeps its own level, capped, and is priced at that
            // level.
            if (!result.containsKey(entry.getKey())) {
                int level = capLevel(entry.getKey(), entry.getValue());
                result.put(entry.getKey(), level);
                changed = true;
                totalCost += getEnchantmentCost(entry.getKey(), level);
            }
        }

        if (!changed) return;

        ItemStack output = new ItemStack(Items.f_42690_);
        for (Map.Entry<Enchantment, Integer> entry : result.entrySet()) {
            EnchantedBookItem.m_41153_(output, new EnchantmentInstance(entry.getKey(), entry.getValue()));
        }

        event.setOutput(output);
        event.setCost(Math.max(1, totalCost)); // ensure minimum cost of 1
        event.setMaterialCost(1);
    }

    private static void handleApplyToItem(AnvilUpdateEvent event, ItemStack item, ItemStack book) {
        Map<Enchantment, Integer> bookEnchs = EnchantmentHelper.m_44882_(EnchantedBookItem.m_41163_(book));
        if (bookEnchs.isEmpty()) return;

        Map<Enchantment, Integer> itemEnchs = EnchantmentHelper.m_44831_(item);
        Map<Enchantment, Integer> result = new HashMap<>(itemEnchs);

        int totalCost = 0;
        boolean changed = false;

        for (Map.Entry<Enchantment, Integer> entry : bookEnchs.entrySet()) {
            Enchantment ench = entry.getKey();
            // Conflicts are checked against result, which already holds the item's enchantments
            // and any book enchantments accepted earlier in this loop. Of two conflicting book
            // enchantments, the first one reached therefore wins.
            if (!canApply(ench, item, result)) continue;
            int bookLevel = entry.getValue();
            int currentLevel = result.getOrDefault(ench, 0);

            int finalLevel = combineLevels(ench, currentLevel, bookLevel);
            // Only a real upgrade counts, and it is priced at the full new level. Raising 4 to 5
            // costs 5 times the multiplier, not 1.
            if (finalLevel > currentLevel) {
                result.put(ench, finalLevel);
                changed = true;
                totalCost += getEnchantmentCost(ench, finalLevel);
            }
        }

        if (!changed) return;

        ItemStack output = item.m_41777_();
        EnchantmentHelper.m_44865_(result, output);

        event.setOutput(output);
        event.setCost(Math.max(1, totalCost)); // ensure minimum cost of 1
        event.setMaterialCost(1);
    }

    private static void handleItemCombining(AnvilUpdateEvent event, ItemStack item1, ItemStack item2) {
        Map<Enchantment, Integer> ench1 = EnchantmentHelper.m_44831_(item1);
        Map<Enchantment, Integer> ench2 = EnchantmentHelper.m_44831_(item2);

        if (ench1.isEmpty() && ench2.isEmpty()) return;

        Map<Enchantment, Integer> result = new HashMap<>();
        int totalCost = 0;
        boolean changed = false;

        for (Map.Entry<Enchantment, Integer> entry : ench1.entrySet()) {
            Enchantment ench = entry.getKey();
            int level1 = entry.getValue();
            int level2 = ench2.getOrDefault(ench, 0);

            int finalLevel = combineLevels(ench, level1, level2);
            if (finalLevel > 0) {
                result.put(ench, finalLevel);
                // If enchantment level was upgraded, there's a change
                if (finalLevel > level1) {
                    changed = true;
                    totalCost += getEnchantmentCost(ench, finalLevel);
                }
            }
        }

        for (Map.Entry<Enchantment, Integer> entry : ench2.entrySet()) {
            // Enchantments only on item2 must suit item1 and not conflict with anything already in
            // result; item1's own enchantments are kept without this check.
            if (!result.containsKey(entry.getKey()) && canApply(entry.getKey(), item1, result)) {
                int level = capLevel(entry.getKey(), entry.getValue());
                result.put(entry.getKey(), level);
                changed = true;
                totalCost += getEnchantmentCost(entry.getKey(), level);
            }
        }

        if (!changed) return;

        ItemStack output = item1.m_41777_();

        // Handle durability
        if (output.m_41763_()) {
            int damage1 = item1.m_41773_();
            int damage2 = item2.m_41773_();
            int maxDamage = output.m_41776_();
            // Repair is item2's remaining durability plus a tenth of the maximum. With max 250,
            // damage 200 and 220 give 200 - 30 - 25 = 145, and damage 100 and 50 would go
            // negative, so the result is clamped to 0.
            int newDamage = Math.max(0, damage1 - (maxDamage - damage2) - (maxDamage / 10));
            output.m_41721_(newDamage);
            // Repairing adds a flat 2 to the cost, but only when some enchantment changed, since
            // an unchanged merge has already returned.
            totalCost += 2;
        }

        EnchantmentHelper.m_44865_(result, output);

        event.setOutput(output);
        event.setCost(Math.max(1, totalCost)); // ensure minimum cost of 1
        event.setMaterialCost(1);
    }

    // The item takes the enchantment, and it conflicts with none of the others, as the game's anvil requires
    private static boolean canApply(Enchantment ench, ItemStack item, Map<Enchantment, Integer> enchs) {
        if (!ench.m_6081_(item)) return false;
        for (Enchantment other : enchs.keySet()) {
            if (other != ench && !ench.m_44695_(other)) return false;
        }
        return true;
    }

    /**
     * The multiplier is 1, 2 or 4. For example, a treasure enchantment with a level-1 minimum
     * above 1 at level 5 costs 4 × 5 = 20.
     */
    private static int getEnchantmentCost(Enchantment ench, int level) {
        int multiplier = 1;

        // Higher cost when the level 1 minimum cost exceeds 1, doubled again for treasure enchantments
        if (ench.m_6183_(1) > 1) multiplier = 2;
        if (ench.m_6591_()) multiplier *= 2;

        return multiplier * level;
    }

    /**
     * A missing enchantment arrives as 0. Two zeros give 0, which the callers treat as nothing to
     * add.
     */
    private static int combineLevels(Enchantment ench, int level1, int level2) {
        if (level1 == 0 && level2 == 0) {
            return 0;
        }
        int base = Math.max(level1, level2);
        int result;
        if (level1 == level2 && level1 > 0) {
            result = base + 1;
        } else {
            result = base;
        }

        return capLevel(ench, result);
    }

    /**
     * The blacklist check runs first, so a blacklisted key is held to ench.m_6586_() even if it
     * also has a configured anvil maximum.
     */
    private static int capLevel(Enchantment ench, int level) {
        ResourceLocation key = ForgeRegistries.ENCHANTMENTS.getKey(ench);
        // An enchantment with no registry key cannot be looked up in Config and is returned
        // uncapped.
        if (key == null) return level;
        String keyStr = key.toString();

        if (Config.ENCHANTMENT_BLACKLIST_CACHE.contains(keyStr)) {
            return Math.min(level, ench.m_6586_());
        }
        if (Config.ENCHANTMENT_ANVIL_MAX_LEVELS_CACHE.containsKey(keyStr)) {
            return Math.min(level, Config.ENCHANTMENT_ANVIL_MAX_LEVELS_CACHE.get(keyStr));
        }
        // With no configured limit, the level stops at Short.MAX_VALUE, which is 32767.
        return Math.min(level, Short.MAX_VALUE);
    }
}
