// Stand-in for Minecraft's EnchantmentInstance: an enchantment at a level.
package net.minecraft.world.item.enchantment;

/**
 * Carries no weight, unlike the game's, which is weighted by rarity.
 */
public record EnchantmentInstance(Enchantment enchantment, int level) {
}
