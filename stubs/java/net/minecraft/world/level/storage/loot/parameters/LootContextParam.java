// Stand-in for Minecraft's LootContextParam: the key of a loot context parameter of type T.
package net.minecraft.world.level.storage.loot.parameters;

public class LootContextParam<T> {
}
