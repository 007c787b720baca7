// Stand-in for Minecraft's EnchantmentHelper: reads and writes "Enchantments" (items) and "StoredEnchantments" (books).
// Members the mod calls keep their runtime names; the rest are the stand-in's own.
package net.minecraft.world.item.enchantment;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.EnchantedBookItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraftforge.registries.ForgeRegistries;

public class EnchantmentHelper {

    // getEnchantments(stack)
    public static Map<Enchantment, Integer> m_44831_(ItemStack stack) {
        return m_44882_(stack.m_150930_(Items.f_42690_) ? EnchantedBookItem.m_41163_(stack) : enchantmentTags(stack));
    }

    // setEnchantments(map, stack)
    public static void m_44865_(Map<Enchantment, Integer> map, ItemStack stack) {
        ListTag list = new ListTag();
        map.forEach((enchantment, level) -> list.add(storeEnchantment(ForgeRegistries.ENCHANTMENTS.getKey(enchantment).toString(), level)));
        // An empty map on a stack that is not a book writes an empty list here, where the game
        // removes the Enchantments tag instead.
        stack.getOrCreateTag().put(stack.m_150930_(Items.f_42690_) ? "StoredEnchantments" : "Enchantments", list);
    }

    // deserializeEnchantments(list): each level is read through getShort, as the game does
    public static Map<Enchantment, Integer> m_44882_(ListTag list) {
        Map<Enchantment, Integer> map = new LinkedHashMap<>();
        for (CompoundTag tag : list) {
            Enchantment enchantment = ForgeRegistries.ENCHANTMENTS.getValue(new ResourceLocation(tag.getString("id")));
            if (enchantment != null) map.put(enchantment, (int) tag.m_128448_("lvl"));
        }
        return map;
    }

    // getItemEnchantmentLevel(enchantment, stack)
    public static int m_44843_(Enchantment enchantment, ItemStack stack) {
        return m_44882_(enchantmentTags(stack)).getOrDefault(enchantment, 0);
    }

    public static CompoundTag storeEnchantment(String id, int level) {
        CompoundTag tag = new CompoundTag();
        tag.putString("id", id);
        tag.putShort("lvl", (short) level);
        return tag;
    }

    // Adds an enchantment to a stack; a plain book becomes an enchanted book
    public static ItemStack enchant(ItemStack stack, Enchantment enchantment, int level) {
        ItemStack result = stack.m_150930_(Items.f_42517_) ? new ItemStack(Items.f_42690_) : stack;
        Map<Enchantment, Integer> map = m_44831_(result);
        map.put(enchantment, level);
        m_44865_(map, result);
        return result;
    }

    // The stand-in's enchanting rule: one non-treasure enchantment that the levels pay for, at the highest level whose minimum cost they reach
    public static ItemStack enchantItem(RandomSource random, ItemStack stack, int levels) {
        List<EnchantmentInstance> options = new ArrayList<>();
        // Unlike the game, the stack's item is never checked, so any non-treasure enchantment can
        // land on any item.
        for (Enchantment enchantment : ForgeRegistries.ENCHANTMENTS.getValues()) {
            int level = 0;
            while (!enchantment.m_6591_() && level < enchantment.m_6586_() && enchantment.m_6183_(level + 1) <= levels) level++;
            if (level > 0) options.add(new EnchantmentInstance(enchantment, level));
        }
        if (options.isEmpty()) return stack;
        EnchantmentInstance pick = options.get(random.m_188503_(options.size()));
        return enchant(stack, pick.enchantment(), pick.level());
    }

    private static ListTag enchantmentTags(ItemStack stack) {
        return stack.getTag() == null ? new ListTag() : stack.getTag().getList("Enchantments");
    }
}
