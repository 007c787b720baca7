// Stand-in for Minecraft's Items: the items the mod and the stand-in's trades and loot use.
package net.minecraft.world.item;

public class Items {

    public static final Item f_42517_ = new Item("book", 0);            // BOOK
    public static final Item f_42523_ = new Item("fishing_rod", 64, "fishing_rod", "vanishable"); // FISHING_ROD
    public static final Item f_42616_ = new Item("emerald", 0);         // EMERALD
    public static final Item f_42690_ = new Item("enchanted_book", 0);  // ENCHANTED_BOOK
    public static final Item DIAMOND_SWORD = new Item("diamond_sword", 1561, "weapon", "vanishable");
}
