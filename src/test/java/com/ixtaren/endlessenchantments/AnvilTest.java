/*
 * Checks the mod's anvil handling by posting AnvilUpdateEvent through TestGame and reading back
 * the output's enchantments, the level cost and the material cost. The game starts once for the
 * class, so every test shares the default config. The cases cover book onto book, book onto item,
 * item onto item with repair, the blacklist and the caps, treasure pricing, and a level stored
 * beyond the short range.
 */
package com.ixtaren.endlessenchantments;

import static net.minecraft.world.item.enchantment.Enchantments.EFFICIENCY;
import static net.minecraft.world.item.enchantment.Enchantments.MENDING;
import static net.minecraft.world.item.enchantment.Enchantments.PROTECTION;
import static net.minecraft.world.item.enchantment.Enchantments.SHARPNESS;
import static net.minecraft.world.item.enchantment.Enchantments.SMITE;
import static net.minecraft.world.item.enchantment.Enchantments.UNBREAKING;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Map;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraftforge.event.AnvilUpdateEvent;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class AnvilTest {

    @BeforeAll
    static void start() throws Exception {
        TestGame.start(); // default config: mending blacklisted, Sharpness and Protection capped at 10 in the anvil
    }

    private static ItemStack book(Map<Enchantment, Integer> enchantments) {
        return TestGame.enchanted(Items.f_42690_, enchantments);
    }

    @Test
    void twoBooksGoOnePastEqualLevelsKeepTheHigherOfUnequalAndKeepAll() {
        // Sharpness is 5 on both books, Protection is 2 on the left and 4 on the right, and
        // Efficiency is on the right book only.
        AnvilUpdateEvent event = TestGame.anvil(book(Map.of(SHARPNESS, 5, PROTECTION, 2)), book(Map.of(SHARPNESS, 5, PROTECTION, 4, EFFICIENCY, 3)));

        assertTrue(event.getOutput().m_150930_(Items.f_42690_));
        assertEquals(Map.of(SHARPNESS, 6, PROTECTION, 4, EFFICIENCY, 3), TestGame.enchantments(event.getOutput()));
        // The cost is the sum of the result's levels: 6 + 4 + 3 = 13.
        assertEquals(6 + 4 + 3, event.getCost());
        // One right-hand book is used up.
        assertEquals(1, event.getMaterialCost());
    }

    @Test
    void aBookRaisesAnItemsEnchantmentsAndGivesNothingWhenNoneRises() {
        ItemStack sword = TestGame.enchanted(Items.DIAMOND_SWORD, Map.of(SHARPNESS, 5, UNBREAKING, 3));
        AnvilUpdateEvent event = TestGame.anvil(sword, book(Map.of(SHARPNESS, 5)));

        assertEquals(Map.of(SHARPNESS, 6, UNBREAKING, 3), TestGame.enchantments(event.getOutput()));
        assertEquals(6, event.getCost());
        // The same Sharpness 5 book on the Sharpness 6 result raises nothing, so the output is
        // empty.
        assertTrue(TestGame.anvil(event.getOutput(), book(Map.of(SHARPNESS, 5))).getOutput().m_41619_());
        assertTrue(TestGame.anvil(sword, book(Map.of(EFFICIENCY, 3, SMITE, 5))).getOutput().m_41619_()); // no sword takes Efficiency; Smite conflicts with Sharpness
    }

    @Test
    void twoItemsCombineTheirEnchantmentsAndRepair() {
        ItemStack worn = TestGame.enchanted(Items.DIAMOND_SWORD, Map.of(SHARPNESS, 7));
        // Damage 1500 of the sword's 1561 leaves 61 durability.
        worn.m_41721_(1500);
        ItemStack other = TestGame.enchanted(Items.DIAMOND_SWORD, Map.of(SHARPNESS, 7, UNBREAKING, 3, SMITE, 5)); // Smite conflicts with Sharpness
        other.m_41721_(1200);
        AnvilUpdateEvent event = TestGame.anvil(worn, other);

        // Equal Sharpness 7 goes one past, to 8, Unbreaking comes over from the other sword, and
        // Smite is left off.
        assertEquals(Map.of(SHARPNESS, 8, UNBREAKING, 3), TestGame.enchantments(event.getOutput()));
        // The result keeps 61 + 361 + 156 = 578 durability, so its damage is 983: 361 is the other
        // sword's 1561 - 1200, and 156 is a tenth of 1561, rounded down.
        assertEquals(1500 - (1561 - 1200) - 156, event.getOutput().m_41773_());
        assertEquals(8 + 2 * 3 + 2, event.getCost()); // Unbreaking's level-1 minimum cost is above 1; 2 for the repair
    }

    @Test
    void blacklistedAnvilCappedAndOtherEnchantmentsStopAtTheirCaps() {
        Map<Enchantment, Integer> both = Map.of(MENDING, 1, SHARPNESS, 10, UNBREAKING, 32767);
        ItemStack right = book(Map.of(MENDING, 1, SHARPNESS, 10, UNBREAKING, 32767, PROTECTION, 30));

        // Mending stays at 1 although both sides hold it, and Sharpness stays at its cap of 10
        // rather than going to 11. Unbreaking stays at 32767, the top of the short range, and
        // Protection 30 from the right is cut to its cap of 10.
        assertEquals(Map.of(MENDING, 1, SHARPNESS, 10, UNBREAKING, 32767, PROTECTION, 10), TestGame.enchantments(TestGame.anvil(book(both), right).getOutput()));
    }

    @Test
    void treasureEnchantmentsCostDouble() {
        assertEquals(4, TestGame.anvil(book(Map.of(MENDING, 1)), book(Map.of(MENDING, 1))).getCost()); // treasure, and a level-1 minimum cost above 1
    }

    @Test
    void aLevelStoredAsAnIntReadsCappedAtTheShortRange() {
        ItemStack sword = new ItemStack(Items.DIAMOND_SWORD);
        // putInt replaces the stored level with an int tag of 40000, which is beyond the short
        // range.
        CompoundTag asInt = EnchantmentHelper.storeEnchantment("minecraft:sharpness", 0);
        asInt.putInt("lvl", 40000);
        ListTag list = new ListTag();
        list.add(asInt);
        list.add(EnchantmentHelper.storeEnchantment("minecraft:unbreaking", 3));
        sword.getOrCreateTag().put("Enchantments", list);

        // A short cast of 40000 would give -25536, but the read is expected to stop at 32767.
        // Unbreaking 3 beside it reads normally.
        assertEquals(Map.of(SHARPNESS, 32767, UNBREAKING, 3), TestGame.enchantments(sword));
    }
}
