package com.ixtaren.endlessenchantments;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import net.minecraft.util.RandomSource;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.level.storage.loot.LootContext;
import net.minecraft.world.level.storage.loot.functions.EnchantRandomlyFunction;
import net.minecraft.world.level.storage.loot.parameters.LootContextParams;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.AnvilUpdateEvent;
import net.minecraftforge.fml.ModLoader;

// The game's side for the tests, played as a player's game plays it: the mod loaded by the host from a game
// directory whose config file holds the given lines (no lines: no file), the file read again on later starts.
class TestGame {

    /**
     * Set once, by the first start; the directory and the loader last for the whole test run.
     */
    static Path gameDir;
    private static ModLoader loader;

    static void start(String... configLines) throws Exception {
        // The mod is loaded once per run. Later starts reload the same loader, so a changed config
        // file is read again.
        boolean first = loader == null;
        if (first) loader = new ModLoader(gameDir = Files.createTempDirectory("game"));
        Path file = gameDir.resolve("config/endlessenchantments-common.toml");
        Files.createDirectories(file.getParent());
        // Deleted on every start so an earlier test's lines never linger. With no lines the mod
        // finds no file and writes its defaults.
        Files.deleteIfExists(file);
        if (configLines.length > 0) Files.write(file, List.of(configLines));
        if (first) loader.load(); else loader.reload();
    }

    static AnvilUpdateEvent anvil(ItemStack left, ItemStack right) {
        AnvilUpdateEvent event = new AnvilUpdateEvent(left, right);
        // The mod's handler fills in the output and costs on this same event, which is then read
        // back.
        MinecraftForge.EVENT_BUS.post(event);
        return event;
    }

    static ItemStack enchanted(Item item, Map<Enchantment, Integer> enchantments) {
        ItemStack stack = new ItemStack(item);
        EnchantmentHelper.m_44865_(enchantments, stack);
        return stack;
    }

    static Map<Enchantment, Integer> enchantments(ItemStack stack) {
        return EnchantmentHelper.m_44831_(stack);
    }

    static LootContext loot(long seed, ItemStack tool) {
        // The tool parameter is set only when a tool is given; null makes a chest roll with no
        // tool.
        return new LootContext(new RandomSource(seed), tool == null ? Map.of() : Map.of(LootContextParams.f_81463_, tool));
    }

    // The level a loot roll enchanting a book with this one enchantment ends at
    static int rolled(Enchantment enchantment, long seed, ItemStack tool) {
        // If the roll left the enchantment off, get returns null, and unboxing it to int throws
        // NullPointerException.
        ItemStack loot = new EnchantRandomlyFunction(List.of(enchantment)).m_7372_(new ItemStack(Items.f_42517_), loot(seed, tool));
        return enchantments(loot).get(enchantment);
    }
}
