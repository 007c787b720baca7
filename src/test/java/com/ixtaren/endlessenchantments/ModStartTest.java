/*
 * Starts the mod through TestGame and checks what it leaves in Config's static caches and fields.
 * The tests cover the default file written when none exists, and values read from a given file,
 * where bad entries are dropped or replaced by defaults. Because Config's state is static and
 * TestGame reloads into the same game directory, each test reads only what its own start left. The
 * curve, range and cost-tier tests call Config's static parsers directly, without starting the
 * game.
 */
package com.ixtaren.endlessenchantments;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.util.List;
import java.util.Map;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.Enchantments;

import org.junit.jupiter.api.Test;

class ModStartTest {

    @Test
    void loadingTheModRegistersTheAnvilHandlerAndWritesTheDefaultConfig() throws Exception {
        // With no lines there is no config file, so the mod writes its own.
        TestGame.start();

        assertTrue(Config.isConfigLoaded);
        String file = Files.readString(TestGame.gameDir.resolve("config/endlessenchantments-common.toml"));
        // The written file holds the villager curve with its comment line just above it, starting
        // at the 255 and 100 points.
        assertTrue(file.contains("#Probability curve for villager enchantment levels.\nvillagerLevelProbabilityCurve = \"255:0.0005, 100:0.002"), file);
        // Efficiency is capped at 10 by default, alongside Sharpness and Protection.
        assertEquals(Map.of("minecraft:sharpness", 10, "minecraft:protection", 10, "minecraft:efficiency", 10), Config.ENCHANTMENT_ANVIL_MAX_LEVELS_CACHE);
        ItemStack book = TestGame.enchanted(Items.f_42690_, Map.of(Enchantments.SHARPNESS, 1));
        assertFalse(TestGame.anvil(book, book.m_41777_()).getOutput().m_41619_()); // the anvil handler answers
    }

    @Test
    void aConfigFileOfItsOwnIsReadWithInvalidValuesLeftOut() throws Exception {
        // Of the four anvil entries, only the complete sharpness=7 survives; the bad id, the level
        // of 0 and the missing level are all left out.
        TestGame.start(
                "enchantmentAnvilMaxLevels = [\"not an id!=5\", \"minecraft:sharpness=0\", \"minecraft:sharpness\", \"minecraft:sharpness=7\"]",
                "enchantmentBlacklist = [\"Not An Id\"]",
                "enchantmentVillagerMaxLevels = []",
                "costTierChain = [\"minecraft:emerald:65:9\", \"minecraft:emerald:64:65\", \"minecraft:emerald_block:64:7\"]",
                "villagerLevelProbabilityCurve = \"10:1.0\"",
                "fishingDefaultMaxLevel = 0",
                "dungeonBaseRollChance = \"high\"",
                "fishingBaseRollChance = 0.5",
                "dungeonEnhancedEnchantsEnabled = false");

        assertEquals(Map.of("minecraft:sharpness", 7), Config.ENCHANTMENT_ANVIL_MAX_LEVELS_CACHE);
        assertTrue(Config.ENCHANTMENT_BLACKLIST_CACHE.contains("minecraft:mending")); // no valid entry left: the default
        assertEquals(Map.of(), Config.ENCHANTMENT_VILLAGER_MAX_LEVELS_CACHE); // an empty list stays empty
        // Both emerald tiers, each holding a 65, are dropped, and the emerald block tier alone
        // remains.
        assertEquals(List.of("minecraft:emerald_block"), Config.COST_TIER_CHAIN_CACHE.stream().map(t -> t.itemId).toList());
        // A curve with a single point is kept as given.
        assertEquals(Map.of(10, 1.0), Config.VILLAGER_PROBABILITY_CURVE_CACHE);
        assertEquals(32767, Config.fishingDefaultMaxLevel); // out of range: the default
        assertEquals(0.20, Config.dungeonBaseRollChance); // wrong type: the default
        // A valid chance is read as written, and the false switch turns the dungeon bonus off.
        assertEquals(0.5, Config.fishingBaseRollChance);
        assertFalse(Config.dungeonEnhancedEnabled);
        // A name with a slash in its path passes, while a value that is not a string fails.
        assertTrue(Config.validateEnchantmentName("modid:some/path") && !Config.validateEnchantmentName(5));
    }

    @Test
    void probabilityCurvesAndRangesAreParsedAndInterpolated() {
        // Of the six entries, only 5-10 and 10-20 are kept. The entries bad, 7-7, 20-30 with
        // probability 2.0, and x-40 are left out.
        List<Config.ProbabilityRange> ranges = Config.parseProbabilityRanges("10-20:0.1, 5-10:0.3, bad, 7-7:0.5, 20-30:2.0, x-40:0.1");

        assertEquals(List.of(5, 10), ranges.stream().map(r -> r.startLevel).toList()); // sorted, invalid entries dropped
        assertEquals(0.0, Config.getInterpolatedProbability(ranges, 4)); // below the first range
        assertEquals(0.3, Config.getInterpolatedProbability(ranges, 5), 1e-9);
        // Level 7 lies two fifths of the way from 5 to the next start, 10, so the probability is
        // 0.3 + 0.4 * (0.1 - 0.3) = 0.22.
        assertEquals(0.22, Config.getInterpolatedProbability(ranges, 7), 1e-9); // towards the next range's probability
        // Inside the last range, 10-20, no range follows, so the probability stays at 0.1.
        assertEquals(0.1, Config.getInterpolatedProbability(ranges, 15), 1e-9); // the last range stays flat
        assertEquals(0.1, Config.getInterpolatedProbability(ranges, 500), 1e-9); // past the last range
        assertEquals(List.of(5, 10), Config.parseProbabilityRanges("").stream().map(r -> r.startLevel).toList()); // empty: the defaults
        // None of the three entries is accepted, so the default curve comes back.
        assertEquals(Map.of(1, 0.3, 2, 0.1), Config.parseProbabilityCurve("0:0.5, 3:1.5, 4")); // nothing valid: the defaults
    }

    @Test
    void costTierChainMultipliesConversionRatiosDownTheChain() {
        // Of the five entries, broken and emerald_block:64:x are left out; the rest are kept, even
        // with a ratio of 0 on the last.
        List<Config.CostTier> tiers = Config.parseCostTierChain(List.of("minecraft:emerald:64:9", "broken", "minecraft:emerald_block:64:x", "minecraft:emerald_block:64:7", "minecraft:netherite_block:64:0"));

        assertEquals(List.of("minecraft:emerald", "minecraft:emerald_block", "minecraft:netherite_block"), tiers.stream().map(t -> t.itemId).toList());
        // Each tier's value is the product of the ratios before it: emerald is 1, emerald block is
        // 1 * 9 = 9, and netherite block is 9 * 7 = 63. The last tier's ratio of 0 multiplies
        // nothing.
        assertEquals(List.of(1L, 9L, 63L), tiers.stream().map(t -> t.cumulativeValue).toList());
        assertEquals("minecraft:emerald", Config.parseCostTierChain(List.of("broken")).get(0).itemId); // nothing usable: emeralds
    }
}
