// Stand-in for Minecraft's LootContextParams: the tool a loot roll is made with (a fishing rod when fishing).
package net.minecraft.world.level.storage.loot.parameters;

import net.minecraft.world.item.ItemStack;

public class LootContextParams {

    public static final LootContextParam<ItemStack> f_81463_ = new LootContextParam<>(); // TOOL
}
