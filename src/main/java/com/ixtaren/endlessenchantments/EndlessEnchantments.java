/*
 * Mod entry point that, during construction, registers the common config spec from Config and
 * subscribes the AnvilEnchantHandler class to the Forge game event bus.
 */
package com.ixtaren.endlessenchantments;

import com.mojang.logging.LogUtils;

import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.config.ModConfig;

import org.slf4j.Logger;

@Mod(EndlessEnchantments.MODID)
public class EndlessEnchantments {

    public static final String MODID = "endlessenchantments";
    public static final Logger LOGGER = LogUtils.getLogger();

    public EndlessEnchantments() {
        ModLoadingContext.get().registerConfig(ModConfig.Type.COMMON, Config.SPEC);
        // Registering the class, not an instance, means only its static @SubscribeEvent methods
        // are picked up.
        MinecraftForge.EVENT_BUS.register(AnvilEnchantHandler.class);
        LOGGER.info("Endless Enchantments initializing...");
    }
}
