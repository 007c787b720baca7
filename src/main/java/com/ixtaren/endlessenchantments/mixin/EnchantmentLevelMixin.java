/*
 * Redirects each CompoundTag.getShort call inside EnchantmentHelper.deserializeEnchantments. A
 * level under "lvl" that matches m_128425_(key, 3) is read with m_128451_ and clamped into short
 * range; other keys are still read through m_128448_.
 */
package com.ixtaren.endlessenchantments.mixin;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.enchantment.EnchantmentHelper;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

@Mixin(EnchantmentHelper.class)
public abstract class EnchantmentLevelMixin {
    
    @Redirect(
        method = "deserializeEnchantments", 
        at = @At(value = "INVOKE", target = "Lnet/minecraft/nbt/CompoundTag;getShort(Ljava/lang/String;)S"))
    private static short readLevelAsInt(CompoundTag tag, String key) {
        if ("lvl".equals(key) && tag.m_128425_(key, 3)) {
            // Clamping before the cast keeps a stored 40000 at 32767 instead of letting it wrap to
            // a negative short.
            return (short) Math.min(tag.m_128451_(key), Short.MAX_VALUE); // Cap int level to short range
        }
        return tag.m_128448_(key); // Get as short normally
    }
}
