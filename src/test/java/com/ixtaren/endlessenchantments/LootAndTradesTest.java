/*
 * Checks the level boosts the mod gives to villager trades, fishing loot and chest loot. Each test
 * starts the game with CERTAIN, where every chance and curve point is 1.0, so levels land on a
 * known maximum; a test overrides only the keys it is about. Offers come from the game's trade
 * classes, called with a seeded source. Loot levels come from TestGame.rolled, whose tool argument
 * decides the kind of roll: a rod means fishing, and no tool or another item means chest loot.
 */
package com.ixtaren.endlessenchantments;

import static com.ixtaren.endlessenchantments.TestGame.rolled;
import static net.minecraft.world.item.enchantment.Enchantments.MENDING;
import static net.minecraft.world.item.enchantment.Enchantments.SHARPNESS;
import static net.minecraft.world.item.enchantment.Enchantments.UNBREAKING;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Stream;

import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.npc.VillagerTrades;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.item.trading.MerchantOffer;
import net.minecraft.world.level.storage.loot.functions.EnchantWithLevelsFunction;

import org.junit.jupiter.api.Test;

class LootAndTradesTest {

    /**
     * A fishing rod as the loot context's tool is what marks a roll as fishing.
     */
    private static final ItemStack ROD = new ItemStack(Items.f_42523_);
    // Every roll certain: the curves give 1.0 to every level, and the base chances are 1.0
    private static final String[] CERTAIN = {
            "enchantmentBlacklist = []", "villagerLevelProbabilityCurve = \"20:1.0, 12:1.0\"",
            "fishingBaseRollChance = 1.0", "fishingLevelProbabilityCurve = \"5-10:1.0\"", "fishingDefaultMaxLevel = 20",
            "dungeonBaseRollChance = 1.0", "dungeonLevelProbabilityCurve = \"5-10:1.0\"", "dungeonDefaultMaxLevel = 30"};

    /**
     * Each line is keyed by the text before " = ". An override therefore replaces the CERTAIN line
     * with the same key, and the key keeps its first place; for example,
     * start("fishingBaseRollChance = 0.25") swaps 1.0 for 0.25.
     */
    private static void start(String... lines) throws Exception {
        Map<String, String> config = new LinkedHashMap<>();
        Stream.concat(Stream.of(CERTAIN), Stream.of(lines)).forEach(line -> config.put(line.split(" = ")[0], line));
        TestGame.start(config.values().toArray(String[]::new));
    }

    @Test
    void villagerBookOffersGetTheirLevelFromTheCurveAndANewPrice() throws Exception {
        start("enchantmentVillagerMaxLevels = []");
        // Seed 1 fixes both the enchantment and the price draw, and villager xp 10 is expected to
        // pass through unchanged.
        MerchantOffer offer = new VillagerTrades.EnchantBookForEmeralds(10).m_213663_(new Entity(), new RandomSource(1));

        assertEquals(List.of(20), List.copyOf(TestGame.enchantments(offer.m_45368_()).values())); // the highest level the roll reaches
        int emeralds = offer.m_45352_().m_41613_();
        // The bounds run from 62, the fixed part of the price at level 20 (2 + 3 * 20), up to the
        // cap of 64.
        assertTrue(offer.m_45352_().m_150930_(Items.f_42616_) && emeralds >= 2 + 3 * 20 && emeralds <= 64, offer.toString());
        assertTrue(offer.getCostB().m_150930_(Items.f_42517_));
        // Uses 12, xp 10 and the 0.2 price multiplier stay as the trade set them.
        assertEquals(List.of(12, 10, 0.2F), List.of(offer.m_45373_(), offer.m_45379_(), offer.m_45378_()));
    }

    @Test
    void villagerOffersKeepBlacklistedEnchantmentsAndCapConfiguredOnes() throws Exception {
        start("enchantmentBlacklist = [\"minecraft:mending\", \"minecraft:silk_touch\"]", "enchantmentVillagerMaxLevels = [\"minecraft:sharpness=10\"]");
        Set<String> seen = new HashSet<>();
        // Sixty seeds spread the offers over many enchantments, and the check after the loop needs
        // each of the three kinds at least once.
        for (long seed = 0; seed < 60; seed++) {
            Map.Entry<Enchantment, Integer> book = TestGame.enchantments(new VillagerTrades.EnchantBookForEmeralds(1).m_213663_(new Entity(), new RandomSource(seed)).m_45368_()).entrySet().iterator().next();
            String kind = book.getKey() == MENDING || book.getKey() == Enchantments.SILK_TOUCH ? "blacklisted" : book.getKey() == SHARPNESS ? "capped" : "other";
            // Blacklisted books stay at 1, and Sharpness stops at its configured 10. Every other
            // enchantment reaches 20, the top of CERTAIN's villager curve.
            assertEquals(kind.equals("blacklisted") ? 1 : kind.equals("capped") ? 10 : 20, book.getValue(), kind);
            seen.add(kind);
        }
        assertEquals(Set.of("blacklisted", "capped", "other"), seen);
    }

    @Test
    void villagerItemOffersRollEachEnchantmentAndCostFiveMore() throws Exception {
        start("enchantmentVillagerMaxLevels = []");
        // The trade has a base cost of 1, 3 uses and xp 15.
        MerchantOffer offer = new VillagerTrades.EnchantedItemForEmeralds(Items.DIAMOND_SWORD, 1, 3, 15).m_213663_(new Entity(), new RandomSource(7));

        assertEquals(List.of(20), List.copyOf(TestGame.enchantments(offer.m_45368_()).values())); // the highest level the roll reaches
        // A fresh source with the same seed repeats the trade's first draw, the number added to 5
        // to give the levels. The result is the game's price: the base of 1 plus those levels.
        int vanillaPrice = 1 + 5 + new RandomSource(7).m_188503_(15);
        // The offer asks 5 emeralds more than that price.
        assertEquals(vanillaPrice + 5, offer.m_45352_().m_41613_());
        // Uses, xp and the 0.05 multiplier are kept.
        assertEquals(List.of(3, 15, 0.05F), List.of(offer.m_45373_(), offer.m_45379_(), offer.m_45378_()));
    }

    @Test
    void fishingAndChestLootGetTheirBonusLevelsAndAreToldApartByTheTool() throws Exception {
        // With only CERTAIN, fishing rolls reach their default maximum of 20 and chest rolls reach
        // 30.
        start();

        assertEquals(20, rolled(SHARPNESS, 1, ROD)); // fishing
        assertEquals(30, rolled(SHARPNESS, 1, null)); // chest loot, no tool
        assertEquals(30, rolled(SHARPNESS, 1, new ItemStack(Items.DIAMOND_SWORD))); // chest loot, a tool that is no rod
        // EnchantWithLevelsFunction given 30, applied to a plain book with no tool, also ends with
        // one enchantment at level 30.
        ItemStack loot = new EnchantWithLevelsFunction(30).m_7372_(new ItemStack(Items.f_42517_), TestGame.loot(1, null));
        assertEquals(List.of(30), List.copyOf(TestGame.enchantments(loot).values()));
    }

    @Test
    void theSwitchesTurnFishingAndChestLootBonusesOff() throws Exception {
        start("fishingEnhancedEnchantsEnabled = false", "dungeonEnhancedEnchantsEnabled = false");

        // With both switches off, a certain curve and a certain chance still leave Sharpness at no
        // more than 5 from either source.
        assertTrue(rolled(SHARPNESS, 1, ROD) <= 5);
        assertTrue(rolled(SHARPNESS, 1, null) <= 5);
        // The enchant-with-levels path on a sword also holds each enchantment to level 5 or less.
        ItemStack loot = new EnchantWithLevelsFunction(30).m_7372_(new ItemStack(Items.DIAMOND_SWORD), TestGame.loot(1, null));
        assertTrue(TestGame.enchantments(loot).values().stream().allMatch(level -> level <= 5), loot.toString());
    }

    @Test
    void luckOfTheSeaRaisesBothFishingChances() throws Exception {
        // A quarter base chance and a quarter curve make a plain rod's roll to 20 uncertain. The
        // multiplier of 1.0 sets the bonus for each level of the rod's enchantment.
        start("fishingBaseRollChance = 0.25", "fishingLevelProbabilityCurve = \"5-10:0.25\"", "fishingLuckBonusMultiplier = 1.0");
        ItemStack luckyRod = TestGame.enchanted(Items.f_42523_, Map.of(Enchantments.f_44953_, 3));
        int lucky = 0;
        int plain = 0;
        // Both rods roll on the same twenty seeds, so the enchantment on the rod is the only
        // difference.
        for (long seed = 0; seed < 20; seed++) {
            if (rolled(SHARPNESS, seed, luckyRod) == 20) lucky++;
            if (rolled(SHARPNESS, seed, ROD) == 20) plain++;
        }
        assertEquals(20, lucky); // 0.25 * (1 + 3 * 1.0) makes both chances certain
        // Without the bonus, fewer than half of the twenty rolls reach 20.
        assertTrue(plain < 10, "plain rod: " + plain);
    }

    @Test
    void blacklistedAndLowCappedEnchantmentsGoNoHigherThanTheGamesMaximum() throws Exception {
        start("enchantmentBlacklist = [\"minecraft:mending\"]", "enchantmentFishingMaxLevels = [\"minecraft:sharpness=3\", \"minecraft:unbreaking=8\"]",
                "enchantmentDungeonMaxLevels = [\"minecraft:sharpness=5\"]");

        // Blacklisted Mending stays at 1 from fishing and chest loot alike.
        assertEquals(1, rolled(MENDING, 1, ROD));
        assertEquals(1, rolled(MENDING, 1, null));
        assertEquals(5, rolled(SHARPNESS, 1, ROD)); // a cap below the game's maximum leaves the game's maximum
        // The chest cap of 5 equals the game's maximum, so Sharpness stays at 5.
        assertEquals(5, rolled(SHARPNESS, 1, null));
        // The fishing cap of 8 for Unbreaking is reached, above the game's maximum of 3.
        assertEquals(8, rolled(UNBREAKING, 1, ROD));
    }
}
