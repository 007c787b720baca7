// Stand-in for Minecraft's EnchantedBookItem: the enchantments a book stores under "StoredEnchantments".
package net.minecraft.world.item;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.item.enchantment.EnchantmentInstance;
import net.minecraftforge.registries.ForgeRegistries;

public class EnchantedBookItem {

    // getEnchantments(book)
    public static ListTag m_41163_(ItemStack book) {
        return book.getTag() == null ? new ListTag() : book.getTag().getList("StoredEnchantments");
    }

    // addEnchantment(book, instance): adds it, or raises the stored level of the same enchantment
    public static void m_41153_(ItemStack book, EnchantmentInstance instance) {
        ListTag list = m_41163_(book);
        String id = ForgeRegistries.ENCHANTMENTS.getKey(instance.enchantment()).toString();
        CompoundTag same = list.stream().filter(tag -> id.equals(tag.getString("id"))).findFirst().orElse(null);
        if (same == null) {
            list.add(EnchantmentHelper.storeEnchantment(id, instance.level()));
        } else if (same.m_128451_("lvl") < instance.level()) {
            same.putShort("lvl", (short) instance.level());
        }
        book.getOrCreateTag().put("StoredEnchantments", list);
    }
}
