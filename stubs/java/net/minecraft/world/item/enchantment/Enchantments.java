// Stand-in for Minecraft's Enchantments: the game's enchantments that the mod's jobs and config defaults touch, with
// the game's ids, maximum levels, minimum costs, treasure flags, categories and exclusive sets, registered in
// ForgeRegistries.ENCHANTMENTS.
package net.minecraft.world.item.enchantment;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.registries.ForgeRegistries;

public class Enchantments {

    public static final Enchantment PROTECTION = register("protection", 4, 1, 11, false, "armor", null);
    public static final Enchantment AQUA_AFFINITY = register("aqua_affinity", 1, 1, 0, false, "armor_head", null);
    public static final Enchantment SHARPNESS = register("sharpness", 5, 1, 11, false, "weapon", "damage");
    public static final Enchantment SMITE = register("smite", 5, 5, 8, false, "weapon", "damage");
    public static final Enchantment EFFICIENCY = register("efficiency", 5, 1, 10, false, "digger", null);
    public static final Enchantment SILK_TOUCH = register("silk_touch", 1, 15, 0, false, "digger", null);
    public static final Enchantment UNBREAKING = register("unbreaking", 3, 5, 8, false, "breakable", null);
    public static final Enchantment FLAME = register("flame", 1, 20, 0, false, "bow", null);
    /**
     * Infinity and Mending both carry a null exclusive set here, while in the game the two cannot
     * go on the same item.
     */
    public static final Enchantment INFINITY = register("infinity", 1, 20, 0, false, "bow", null);
    public static final Enchantment f_44953_ = register("luck_of_the_sea", 3, 15, 9, false, "fishing_rod", null); // FISHING_LUCK
    public static final Enchantment CHANNELING = register("channeling", 1, 25, 0, false, "trident", null);
    public static final Enchantment MULTISHOT = register("multishot", 1, 20, 0, false, "crossbow", null);
    public static final Enchantment MENDING = register("mending", 1, 25, 25, true, "breakable", null);
    public static final Enchantment BINDING_CURSE = register("binding_curse", 1, 25, 0, true, "wearable", null);
    public static final Enchantment VANISHING_CURSE = register("vanishing_curse", 1, 25, 0, true, "vanishable", null);

    private static Enchantment register(String name, int maxLevel, int minCost, int levelCost, boolean treasure, String category, String exclusiveSet) {
        return ForgeRegistries.ENCHANTMENTS.register(new ResourceLocation(name), new Enchantment(maxLevel, minCost, levelCost, treasure, category, exclusiveSet));
    }
}
