// Stand-in for Forge's ModConfig: a config spec a mod registered, its type and its file name.
package net.minecraftforge.fml.config;

import net.minecraftforge.common.ForgeConfigSpec;

public record ModConfig(Type type, ForgeConfigSpec spec, String fileName) {

    public enum Type { COMMON, CLIENT, SERVER }
}
