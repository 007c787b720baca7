/*
 * Declares the mod's common config spec, checks each list entry as it is written, and on every
 * load or reload parses the raw values into public static caches for other code to read.
 * Validators reject malformed entries when the spec stores them. The parse methods check entries
 * again, drop bad ones and fall back to fixed defaults when nothing usable is left. Villager
 * levels use single level-to-probability points, while fishing and dungeon loot use start-end
 * level ranges that are read through linear interpolation. Until the first load sets
 * isConfigLoaded, the caches hold their hardcoded starting values.
 */
package com.ixtaren.endlessenchantments;

import com.mojang.logging.LogUtils;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.stream.Collectors;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.common.ForgeConfigSpec;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.config.ModConfigEvent;

import org.slf4j.Logger;

/**
 * Listens on the mod event bus so the static onLoad and onReload handlers below receive
 * ModConfigEvent, which is what refreshes the caches.
 */
@Mod.EventBusSubscriber(modid = EndlessEnchantments.MODID, bus = Mod.EventBusSubscriber.Bus.MOD)
public class Config {

    private static final Logger LOGGER = LogUtils.getLogger();
    /**
     * One shared builder: each define call below adds to it in static-initializer order, and SPEC
     * captures those entries when build() runs.
     */
    private static final ForgeConfigSpec.Builder BUILDER = new ForgeConfigSpec.Builder();

    // ====================================================================
    // Anvil Configuration
    // ====================================================================

    public static final ForgeConfigSpec.ConfigValue<List<? extends String>> ENCHANTMENT_BLACKLIST = BUILDER
            .comment("Enchantments that cannot exceed their vanilla max level.")
            .defineListAllowEmpty(
                    List.of("enchantmentBlacklist"),
                    List.of(
                            "minecraft:aqua_affinity", "minecraft:channeling", "minecraft:binding_curse",
                            "minecraft:vanishing_curse", "minecraft:flame", "minecraft:infinity",
                            "minecraft:mending", "minecraft:multishot", "minecraft:silk_touch"
                    ),
                    Config::validateEnchantmentName);

    /**
     * Entries use 'namespace:path=level'; a repeated id is accepted here, and the later entry wins
     * once parsed.
     */
    public static final ForgeConfigSpec.ConfigValue<List<? extends String>> ENCHANTMENT_ANVIL_MAX_LEVELS = BUILDER
            .comment("Maximum levels for specific enchantments in the anvil.", "Format: 'minecraft:enchantment=max_level'")
            .defineListAllowEmpty(
                    List.of("enchantmentAnvilMaxLevels"),
                    List.of("minecraft:sharpness=10", "minecraft:protection=10", "minecraft:efficiency=10"),
                    Config::validateEnchantmentLevelPair);

    // ====================================================================
    // Villager Configuration
    // ====================================================================

    public static final ForgeConfigSpec.ConfigValue<List<? extends String>> ENCHANTMENT_VILLAGER_MAX_LEVELS = BUILDER
            .comment("Maximum levels for specific enchantments from villager trades.", "Format: 'minecraft:enchantment=max_level'")
            .defineListAllowEmpty(
                    List.of("enchantmentVillagerMaxLevels"),
                    List.of("minecraft:sharpness=10", "minecraft:protection=10", "minecraft:efficiency=10", "minecraft:unbreaking=10"),
                    Config::validateEnchantmentLevelPair);

    /**
     * Has no validator, so any string is stored; parseProbabilityCurve drops pairs it can't read,
     * e.g. '255:0.0005' becomes level 255 with probability 0.0005.
     */
    public static final ForgeConfigSpec.ConfigValue<String> VILLAGER_LEVEL_PROBABILITY_CURVE = BUILDER
            .comment("Probability curve for villager enchantment levels.")
            .define("villagerLevelProbabilityCurve",
                    "255:0.0005, 100:0.002, 50:0.008, 25:0.03, 10:0.10");

    // ====================================================================
    // Fishing Configuration
    // ====================================================================

    public static final ForgeConfigSpec.BooleanValue FISHING_ENHANCED_ENCHANTS_ENABLED = BUILDER
            .comment("Enable enhanced enchantments from fishing.")
            .define("fishingEnhancedEnchantsEnabled", true);

    /**
     * Short.MAX_VALUE is 32767, which is both the default and the upper bound.
     */
    public static final ForgeConfigSpec.IntValue FISHING_DEFAULT_MAX_LEVEL = BUILDER
            .comment("Default maximum enchantment level for fishing loot.")
            .defineInRange("fishingDefaultMaxLevel", Short.MAX_VALUE, 1, Short.MAX_VALUE);

    public static final ForgeConfigSpec.DoubleValue FISHING_BASE_ROLL_CHANCE = BUILDER
            .comment("Base chance to roll for higher-than-vanilla enchantment levels.")
            .defineInRange("fishingBaseRollChance", 0.25, 0.0, 1.0);

    public static final ForgeConfigSpec.ConfigValue<List<? extends String>> ENCHANTMENT_FISHING_MAX_LEVELS = BUILDER
            .comment("Maximum levels for specific enchantments from fishing.")
            .defineListAllowEmpty(
                    List.of("enchantmentFishingMaxLevels"),
                    List.of(),
                    Config::validateEnchantmentLevelPair);

    /**
     * Each entry is 'start-end:probability'; parseProbabilityRanges turns them into sorted ranges,
     * and getInterpolatedProbability blends between neighbouring ones.
     */
    public static final ForgeConfigSpec.ConfigValue<String> FISHING_LEVEL_PROBABILITY_CURVE = BUILDER
            .comment("Range-based probability curve for fishing enchantment levels (above vanilla).")
            .define("fishingLevelProbabilityCurve", 
                    "5-10:0.15, 10-15:0.10, 15-20:0.065, 20-25:0.035, 25-50:0.01, 50-80:0.005, 80-100:0.0025, 100-150:0.00125, 150-200:0.001, 200-255:0.00004");

    public static final ForgeConfigSpec.DoubleValue FISHING_LUCK_BONUS_MULTIPLIER = BUILDER
            .comment("How much Luck of the Sea affects enhanced enchant chances.")
            .defineInRange("fishingLuckBonusMultiplier", 0.15, 0.0, 1.0);

    // ====================================================================
    // Dungeon Loot Configuration
    // ====================================================================

    public static final ForgeConfigSpec.BooleanValue DUNGEON_ENHANCED_ENCHANTS_ENABLED = BUILDER
            .comment("Enable enhanced enchantments from dungeon/chest loot.")
            .define("dungeonEnhancedEnchantsEnabled", true);

    public static final ForgeConfigSpec.IntValue DUNGEON_DEFAULT_MAX_LEVEL = BUILDER
            .comment("Default maximum enchantment level for dungeon loot.")
            .defineInRange("dungeonDefaultMaxLevel", Short.MAX_VALUE, 1, Short.MAX_VALUE);

    public static final ForgeConfigSpec.DoubleValue DUNGEON_BASE_ROLL_CHANCE = BUILDER
            .comment("Base chance to roll for higher-than-vanilla enchantment levels in dungeons.")
            .defineInRange("dungeonBaseRollChance", 0.20, 0.0, 1.0);

    public static final ForgeConfigSpec.ConfigValue<List<? extends String>> ENCHANTMENT_DUNGEON_MAX_LEVELS = BUILDER
            .comment("Maximum levels for specific enchantments from dungeon/chest loot.")
            .defineListAllowEmpty(
                    List.of("enchantmentDungeonMaxLevels"),
                    List.of(),
                    Config::validateEnchantmentLevelPair);

    /**
     * Same format and default as the fishing curve, parsed separately into
     * DUNGEON_PROBABILITY_RANGES.
     */
    public static final ForgeConfigSpec.ConfigValue<String> DUNGEON_LEVEL_PROBABILITY_CURVE = BUILDER
            .comment("Range-based probability curve for dungeon loot enchantment levels (above vanilla).")
            .define("dungeonLevelProbabilityCurve", 
                    "5-10:0.15, 10-15:0.10, 15-20:0.065, 20-25:0.035, 25-50:0.01, 50-80:0.005, 80-100:0.0025, 100-150:0.00125, 150-200:0.001, 200-255:0.00004");

    // ====================================================================
    // Cost Configuration
    // ====================================================================

    public static final ForgeConfigSpec.ConfigValue<List<? extends String>> COST_TIER_CHAIN = BUILDER
            .comment("Tiered pricing system for expensive enchantments.")
            .defineListAllowEmpty(
                    List.of("costTierChain"),
                    List.of(
                            "minecraft:emerald:64:9",
                            "minecraft:emerald_block:64:7",
                            "minecraft:netherite_scrap:64:5",
                            "minecraft:netherite_ingot:64:9",
                            "minecraft:netherite_block:64:0"
                    ),
                    Config::validateCostTier);

    /**
     * Must follow every define call; an entry declared below this line would not be part of the
     * registered spec.
     */
    public static final ForgeConfigSpec SPEC = BUILDER.build();

    // ====================================================================
    // Cached Values & Helper Classes
    // ====================================================================

    public static List<CostTier> COST_TIER_CHAIN_CACHE = new ArrayList<>();
    /**
     * Parsed snapshots rebuilt by loadConfig; each reload assigns fresh objects rather than
     * changing these, so a caller holding an old reference keeps the previous values.
     */
    public static List<String> ENCHANTMENT_BLACKLIST_CACHE = new ArrayList<>();
    public static Map<String, Integer> ENCHANTMENT_ANVIL_MAX_LEVELS_CACHE = new HashMap<>();
    public static Map<String, Integer> ENCHANTMENT_VILLAGER_MAX_LEVELS_CACHE = new HashMap<>();
    public static Map<String, Integer> ENCHANTMENT_FISHING_MAX_LEVELS_CACHE = new HashMap<>();
    public static Map<String, Integer> ENCHANTMENT_DUNGEON_MAX_LEVELS_CACHE = new HashMap<>();
    /**
     * Keyed by level, so entries iterate in ascending level order and a repeated level keeps the
     * last probability parsed.
     */
    public static TreeMap<Integer, Double> VILLAGER_PROBABILITY_CURVE_CACHE = new TreeMap<>();
    /**
     * Sorted by startLevel, the order getInterpolatedProbability relies on to find the next range.
     */
    public static List<ProbabilityRange> FISHING_PROBABILITY_RANGES = new ArrayList<>();
    public static List<ProbabilityRange> DUNGEON_PROBABILITY_RANGES = new ArrayList<>();

    /**
     * These starting values match the spec defaults, so reads before the first load see the same
     * numbers a fresh config file would give.
     */
    public static boolean fishingEnhancedEnabled = true;
    public static boolean dungeonEnhancedEnabled = true;
    public static int fishingDefaultMaxLevel = Short.MAX_VALUE;
    public static int dungeonDefaultMaxLevel = Short.MAX_VALUE;
    public static double fishingBaseRollChance = 0.25;
    public static double dungeonBaseRollChance = 0.20;
    public static double fishingLuckMultiplier = 0.15;

    /**
     * Set only by loadConfig; stays false until the first Loading event has filled the caches.
     */
    public static boolean isConfigLoaded = false;

    /**
     * One step of the cost chain; cumulativeValue is the product of the conversion ratios of all
     * earlier tiers, so the first tier always has 1.
     */
    public static class CostTier {
        public final String itemId;
        public final int maxStack;
        public final int conversionRatio;
        public final long cumulativeValue;

        public CostTier(String itemId, int maxStack, int conversionRatio, long cumulativeValue) {
            this.itemId = itemId;
            this.maxStack = maxStack;
            this.conversionRatio = conversionRatio;
            this.cumulativeValue = cumulativeValue;
        }
    }

    /**
     * Level span from startLevel up to but not including endLevel, with the probability that
     * applies at startLevel; parsing ensures startLevel >= 1 and startLevel < endLevel, which
     * keeps the interpolation divisor positive.
     */
    public static class ProbabilityRange {
        public final int startLevel;
        public final int endLevel;
        public final double probability;

        public ProbabilityRange(int startLevel, int endLevel, double probability) {
            this.startLevel = startLevel;
            this.endLevel = endLevel;
            this.probability = probability;
        }
    }

    // ====================================================================
    // Config Validation & Parsing
    // ====================================================================

    private static boolean validateCostTier(Object obj) {
        if (obj instanceof String entry) {
            // The limit of 4 keeps namespace and path as separate parts: 'minecraft:emerald:64:9'
            // gives [minecraft, emerald, 64, 9], while an id without a namespace yields three
            // parts and is rejected.
            String[] parts = entry.split(":", 4);
            if (parts.length != 4) return false;
            try {
                // The ResourceLocation constructor throws on characters not allowed in an id, and
                // the catch turns that into rejection, along with non-numeric counts.
                new ResourceLocation(parts[0] + ":" + parts[1]);
                int maxStack = Integer.parseInt(parts[2]);
                int conversionRatio = Integer.parseInt(parts[3]);
                // A ratio of 0 is accepted; parseCostTierChain then leaves the running product
                // unchanged, as with the default last tier.
                return maxStack >= 1 && maxStack <= 64 && conversionRatio >= 0 && conversionRatio <= 64;
            } catch (Exception e) { return false; }
        }
        return false;
    }

    private static boolean validateEnchantmentLevelPair(Object obj) {
        if (obj instanceof String entry) {
            // Limit 2 splits at the first '=', so 'minecraft:sharpness=10' gives the id and '10';
            // a missing '=' fails the length check.
            String[] parts = entry.split("=", 2);
            if (parts.length != 2) return false;
            try {
                new ResourceLocation(parts[0]);
                // Levels must be at least 1; a non-numeric level throws and is rejected.
                return Integer.parseInt(parts[1]) >= 1;
            } catch (Exception e) { return false; }
        }
        return false;
    }

    /**
     * Accepts any string that forms a valid resource location; it does not check that an
     * enchantment with that id exists.
     */
    public static boolean validateEnchantmentName(Object obj) {
        if (obj instanceof String name) {
            try {
                new ResourceLocation(name);
                return true;
            } catch (Exception e) { return false; }
        }
        return false;
    }

    /**
     * Walks the list in order, recording each tier with the running product of the earlier ratios
     * and then multiplying that product by this tier's ratio. With the defaults the cumulative
     * values are 1, 9, 63, 315 and 2835, and the final ratio 0 leaves the product at 2835. Entries
     * with the wrong shape are skipped silently, numeric failures are logged and skipped, and
     * either way the later tiers move up in the chain.
     */
    public static List<CostTier> parseCostTierChain(List<? extends String> tierList) {
        List<CostTier> tiers = new ArrayList<>();
        long cumulativeValue = 1;
        for (String tierString : tierList) {
            String[] parts = tierString.split(":", 4);
            if (parts.length != 4) continue;
            try {
                String itemId = parts[0] + ":" + parts[1];
                int maxStack = Integer.parseInt(parts[2]);
                int conversionRatio = Integer.parseInt(parts[3]);
                tiers.add(new CostTier(itemId, maxStack, conversionRatio, cumulativeValue));
                // Multiplying after adding is what keeps a tier's own ratio out of its value;
                // skipping 0 keeps the product from collapsing to zero for any later tiers.
                if (conversionRatio > 0) cumulativeValue *= conversionRatio;
            } catch (Exception e) {
                LOGGER.warn("Failed to parse cost tier: {}", tierString);
            }
        }
        // Guarantees a non-empty chain: a single emerald tier worth 1 with ratio 0.
        if (tiers.isEmpty()) tiers.add(new CostTier("minecraft:emerald", 64, 0, 1));
        return tiers;
    }

    /**
     * Drops entries with an invalid id or a level below 1; the merge function keeps the later
     * value when an id repeats, e.g. ['a:b=3', 'a:b=7'] maps a:b to 7.
     */
    public static Map<String, Integer> parseEnchantmentLevelList(List<? extends String> levelList) {
        return levelList.stream()
                .map(s -> s.split("=", 2))
                .filter(p -> {
                    // A missing '=' leaves a one-element array, so p[1] throws and the catch
                    // filters the entry out.
                    try { new ResourceLocation(p[0]); return Integer.parseInt(p[1]) >= 1; } 
                    catch (Exception e) { return false; }
                })
                .collect(Collectors.toMap(p -> p[0], p -> Integer.parseInt(p[1]), (a, b) -> b));
    }

    /**
     * Reads comma-separated 'level:probability' pairs into a level-sorted map. A pair without
     * exactly one ':' is skipped with no log, an unparsable number is logged, and a level below 1
     * or a probability outside 0 to 1 is dropped silently. A null, blank or fully rejected string
     * yields the fallback {1: 0.3, 2: 0.1}.
     */
    public static TreeMap<Integer, Double> parseProbabilityCurve(String curveString) {
        TreeMap<Integer, Double> curve = new TreeMap<>();
        if (curveString == null || curveString.trim().isEmpty()) {
            curve.put(1, 0.3); curve.put(2, 0.1);
            return curve;
        }
        for (String pair : curveString.split(",")) {
            String[] parts = pair.trim().split(":");
            if (parts.length == 2) {
                try {
                    int level = Integer.parseInt(parts[0].trim());
                    double prob = Double.parseDouble(parts[1].trim());
                    if (level >= 1 && prob >= 0.0 && prob <= 1.0) curve.put(level, prob);
                } catch (NumberFormatException e) { LOGGER.warn("Failed to parse probability pair: {}", pair); }
            }
        }
        if (curve.isEmpty()) { curve.put(1, 0.3); curve.put(2, 0.1); }
        return curve;
    }

    /**
     * Parses comma-separated 'start-end:probability' ranges, e.g. '5-10:0.15' gives start 5, end
     * 10 and probability 0.15. A range needs start >= 1, start < end and a probability from 0 to
     * 1; a negative bound such as '-5-10' splits into three pieces and is skipped. Null, blank or
     * fully rejected input yields (5,10,0.15) and (10,32767,0.01).
     */
    public static List<ProbabilityRange> parseProbabilityRanges(String curveString) {
        List<ProbabilityRange> ranges = new ArrayList<>();
        if (curveString == null || curveString.trim().isEmpty()) {
            ranges.add(new ProbabilityRange(5, 10, 0.15));
            ranges.add(new ProbabilityRange(10, Short.MAX_VALUE, 0.01));
            return ranges;
        }
        for (String part : curveString.split(",")) {
            String trimmed = part.trim();
            String[] rp = trimmed.split(":");
            if (rp.length == 2) {
                try {
                    double prob = Double.parseDouble(rp[1].trim());
                    String[] lr = rp[0].trim().split("-");
                    if (lr.length == 2) {
                        int start = Integer.parseInt(lr[0].trim());
                        int end = Integer.parseInt(lr[1].trim());
                        if (start >= 1 && start < end && prob >= 0.0 && prob <= 1.0) {
                            ranges.add(new ProbabilityRange(start, end, prob));
                        }
                    }
                } catch (NumberFormatException e) { LOGGER.warn("Failed to parse range: {}", part); }
            }
        }
        // Sorting by start is required by getInterpolatedProbability, which takes the next list
        // element as the next range; overlaps and gaps are not merged.
        ranges.sort(Comparator.comparingInt(r -> r.startLevel));
        if (ranges.isEmpty()) { ranges.add(new ProbabilityRange(5, 10, 0.15)); ranges.add(new ProbabilityRange(10, Short.MAX_VALUE, 0.01)); }
        return ranges;
    }

    /**
     * Finds the first range containing bonusLevel and interpolates linearly across its span, from
     * its own probability toward the next range's probability. With the default curve, level 7
     * sits in 5-10, t is (7-5)/5 = 0.4, and the result is 0.15 + 0.4 * (0.10 - 0.15) = 0.13.
     * Levels below the first start give 0.0. A level that no range covers gives the last range's
     * probability if it is at or beyond that range's end, and 0.0 if it falls in a gap.
     */
    public static double getInterpolatedProbability(List<ProbabilityRange> ranges, int bonusLevel) {
        if (ranges.isEmpty() || bonusLevel < 1) return 0.0;
        ProbabilityRange currentRange = null;
        ProbabilityRange nextRange = null;

        for (int i = 0; i < ranges.size(); i++) {
            ProbabilityRange r = ranges.get(i);
            // The end is exclusive, so level 10 belongs to 10-15, not 5-10.
            if (bonusLevel >= r.startLevel && bonusLevel < r.endLevel) {
                currentRange = r;
                if (i + 1 < ranges.size()) nextRange = ranges.get(i + 1);
                break;
            }
        }

        if (currentRange == null) {
            if (!ranges.isEmpty() && bonusLevel < ranges.get(0).startLevel) return 0.0;
            if (!ranges.isEmpty()) {
                ProbabilityRange last = ranges.get(ranges.size() - 1);
                if (bonusLevel >= last.endLevel) return last.probability;
            }
            return 0.0;
        }

        double startProb = currentRange.probability;
        // The last range has no neighbour, so it stays flat at its own probability.
        double endProb = (nextRange != null) ? nextRange.probability : currentRange.probability;
        double t = (double)(bonusLevel - currentRange.startLevel) / (currentRange.endLevel - currentRange.startLevel);
        return startProb + t * (endProb - startProb);
    }

    /**
     * Both the first load and later file reloads rebuild every cache from the current spec values.
     */
    @SubscribeEvent
    public static void onLoad(final ModConfigEvent.Loading event) { loadConfig(); }

    @SubscribeEvent
    public static void onReload(final ModConfigEvent.Reloading event) { loadConfig(); }

    private static void loadConfig() {
        // Copied into a new mutable list that no longer tracks the config value.
        ENCHANTMENT_BLACKLIST_CACHE = new ArrayList<>(ENCHANTMENT_BLACKLIST.get());
        ENCHANTMENT_ANVIL_MAX_LEVELS_CACHE = parseEnchantmentLevelList(ENCHANTMENT_ANVIL_MAX_LEVELS.get());
        ENCHANTMENT_VILLAGER_MAX_LEVELS_CACHE = parseEnchantmentLevelList(ENCHANTMENT_VILLAGER_MAX_LEVELS.get());
        ENCHANTMENT_FISHING_MAX_LEVELS_CACHE = parseEnchantmentLevelList(ENCHANTMENT_FISHING_MAX_LEVELS.get());
        ENCHANTMENT_DUNGEON_MAX_LEVELS_CACHE = parseEnchantmentLevelList(ENCHANTMENT_DUNGEON_MAX_LEVELS.get());
        VILLAGER_PROBABILITY_CURVE_CACHE = parseProbabilityCurve(VILLAGER_LEVEL_PROBABILITY_CURVE.get());
        FISHING_PROBABILITY_RANGES = parseProbabilityRanges(FISHING_LEVEL_PROBABILITY_CURVE.get());
        DUNGEON_PROBABILITY_RANGES = parseProbabilityRanges(DUNGEON_LEVEL_PROBABILITY_CURVE.get());
        COST_TIER_CHAIN_CACHE = parseCostTierChain(COST_TIER_CHAIN.get());
        fishingEnhancedEnabled = FISHING_ENHANCED_ENCHANTS_ENABLED.get();
        dungeonEnhancedEnabled = DUNGEON_ENHANCED_ENCHANTS_ENABLED.get();
        fishingDefaultMaxLevel = FISHING_DEFAULT_MAX_LEVEL.get();
        dungeonDefaultMaxLevel = DUNGEON_DEFAULT_MAX_LEVEL.get();
        fishingBaseRollChance = FISHING_BASE_ROLL_CHANCE.get();
        dungeonBaseRollChance = DUNGEON_BASE_ROLL_CHANCE.get();
        fishingLuckMultiplier = FISHING_LUCK_BONUS_MULTIPLIER.get();
        // Set last, after every cache above holds parsed values.
        isConfigLoaded = true;
        LOGGER.info("EndlessEnchantments config loaded.");
    }
}
