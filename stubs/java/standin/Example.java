// The host's part of a game session, in short: loads the mod from a game directory (first argument) through the
// stand-in launcher, then plays each of the mod's jobs once on real items, printing what comes out.
package standin;

import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.npc.VillagerTrades;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.level.storage.loot.LootContext;
import net.minecraft.world.level.storage.loot.functions.EnchantRandomlyFunction;
import net.minecraft.world.level.storage.loot.functions.EnchantWithLevelsFunction;
import net.minecraft.world.level.storage.loot.parameters.LootContextParams;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.AnvilUpdateEvent;
import net.minecraftforge.fml.ModLoader;

public class Example {

    public static void main(String[] args) throws Exception {
        new ModLoader(Path.of(args.length > 0 ? args[0] : "run")).load();
        // RandomSource is built directly here, while the game's is an interface whose instances
        // come from RandomSource.create.
        RandomSource random = new RandomSource(54);

        anvil("Two Sharpness V books", enchanted(Items.f_42690_, Map.of(Enchantments.SHARPNESS, 5)), enchanted(Items.f_42690_, Map.of(Enchantments.SHARPNESS, 5, Enchantments.UNBREAKING, 2)));
        anvil("Sharpness VI book onto a Sharpness V sword", enchanted(Items.DIAMOND_SWORD, Map.of(Enchantments.SHARPNESS, 5)), enchanted(Items.f_42690_, Map.of(Enchantments.SHARPNESS, 6)));
        ItemStack worn = enchanted(Items.DIAMOND_SWORD, Map.of(Enchantments.SHARPNESS, 7));
        worn.m_41721_(1200);
        anvil("Two swords", worn, enchanted(Items.DIAMOND_SWORD, Map.of(Enchantments.SHARPNESS, 7, Enchantments.UNBREAKING, 3)));
        Map<Enchantment, Integer> capped = Map.of(Enchantments.MENDING, 1, Enchantments.SHARPNESS, 10, Enchantments.UNBREAKING, 32767);
        anvil("Caps: two books of Mending I, Sharpness X, Unbreaking 32767", enchanted(Items.f_42690_, capped), enchanted(Items.f_42690_, capped));

        ItemStack sword = new ItemStack(Items.DIAMOND_SWORD);
        CompoundTag level = EnchantmentHelper.storeEnchantment("minecraft:sharpness", 0);
        level.putInt("lvl", 40000);
        ListTag list = new ListTag();
        list.add(level);
        sword.getOrCreateTag().put("Enchantments", list);
        System.out.println("Sword with Sharpness stored as the int 40000 reads as Sharpness " + EnchantmentHelper.m_44843_(Enchantments.SHARPNESS, sword));

        // The game's Entity is abstract and is made with an entity type and a level, not a bare
        // constructor.
        System.out.println("Villager book offer: " + new VillagerTrades.EnchantBookForEmeralds(10).m_213663_(new Entity(), random));
        System.out.println("Villager item offer: " + new VillagerTrades.EnchantedItemForEmeralds(Items.DIAMOND_SWORD, 8, 3, 15).m_213663_(new Entity(), random));
        ItemStack rod = enchanted(Items.f_42523_, Map.of(Enchantments.f_44953_, 3));
        System.out.println("Fishing catch with a Luck of the Sea III rod: " + new EnchantRandomlyFunction(List.of()).m_7372_(new ItemStack(Items.f_42517_), new LootContext(random, Map.of(LootContextParams.f_81463_, rod))));
        System.out.println("Chest loot, enchant randomly: " + new EnchantRandomlyFunction(List.of()).m_7372_(new ItemStack(Items.f_42517_), new LootContext(random, Map.of())));
        System.out.println("Chest loot, enchant with 30 levels: " + new EnchantWithLevelsFunction(30).m_7372_(new ItemStack(Items.DIAMOND_SWORD), new LootContext(random, Map.of())));
    }

    private static ItemStack enchanted(Item item, Map<Enchantment, Integer> enchantments) {
        ItemStack stack = new ItemStack(item);
        EnchantmentHelper.m_44865_(enchantments, stack);
        return stack;
    }

    private static void anvil(String what, ItemStack left, ItemStack right) {
        AnvilUpdateEvent event = new AnvilUpdateEvent(left, right);
        // No vanilla anvil step follows the event here, so an output left empty prints as empty,
        // where the game would then combine the two stacks itself.
        MinecraftForge.EVENT_BUS.post(event);
        System.out.println("Anvil, " + what + ": " + event.getOutput() + " for " + event.getCost() + " levels and " + event.getMaterialCost() + " item");
    }
}
