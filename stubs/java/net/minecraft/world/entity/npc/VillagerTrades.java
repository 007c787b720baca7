// Stand-in for Minecraft's VillagerTrades: the librarian's enchanted book trade and the smith's enchanted item trade,
// priced as the game prices them.
package net.minecraft.world.entity.npc;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.EnchantedBookItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.item.enchantment.EnchantmentInstance;
import net.minecraft.world.item.trading.MerchantOffer;
import net.minecraftforge.registries.ForgeRegistries;

public class VillagerTrades {

    public static class EnchantBookForEmeralds {

        private final int villagerXp;

        public EnchantBookForEmeralds(int villagerXp) {
            this.villagerXp = villagerXp;
        }

        // getOffer: a random enchantment at a random level, 2 + random(5 + level * 10) + 3 * level emeralds, doubled for treasure
        public MerchantOffer m_213663_(Entity trader, RandomSource random) {
            // This stub picks from every registered enchantment, whereas the game's trade first
            // keeps only the tradeable ones.
            List<Enchantment> enchantments = new ArrayList<>(ForgeRegistries.ENCHANTMENTS.getValues());
            Enchantment enchantment = enchantments.get(random.m_188503_(enchantments.size()));
            int level = 1 + random.m_188503_(enchantment.m_6586_());
            ItemStack book = new ItemStack(Items.f_42690_);
            EnchantedBookItem.m_41153_(book, new EnchantmentInstance(enchantment, level));
            int cost = 2 + random.m_188503_(5 + level * 10) + 3 * level;
            if (enchantment.m_6591_()) cost *= 2;
            return new MerchantOffer(new ItemStack(Items.f_42616_, Math.min(cost, 64)), new ItemStack(Items.f_42517_), book, 12, villagerXp, 0.2F);
        }
    }

    public static class EnchantedItemForEmeralds {

        private final Item item;
        private final int baseEmeraldCost;
        private final int maxUses;
        private final int villagerXp;

        public EnchantedItemForEmeralds(Item item, int baseEmeraldCost, int maxUses, int villagerXp) {
            this.item = item;
            this.baseEmeraldCost = baseEmeraldCost;
            this.maxUses = maxUses;
            this.villagerXp = villagerXp;
        }

        // getOffer: the item enchanted at 5 to 19 levels, for the base cost plus those levels
        public MerchantOffer m_213663_(Entity trader, RandomSource random) {
            int levels = 5 + random.m_188503_(15);
            ItemStack stack = EnchantmentHelper.enchantItem(random, new ItemStack(item), levels);
            return new MerchantOffer(new ItemStack(Items.f_42616_, Math.min(baseEmeraldCost + levels, 64)), stack, maxUses, villagerXp, 0.05F);
        }
    }
}
