// Stand-in for Forge's ModConfigEvent: posted on the mod's bus when its config is loaded, and when the file is read again.
package net.minecraftforge.fml.event.config;

/**
 * Carries no ModConfig, unlike Forge's, whose events give the config.
 */
public class ModConfigEvent {

    public static class Loading extends ModConfigEvent {
    }

    public static class Reloading extends ModConfigEvent {
    }
}
