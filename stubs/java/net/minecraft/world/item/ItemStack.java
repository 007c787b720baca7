// Stand-in for Minecraft's ItemStack: an item, a count and a tag, the damage kept in the tag as the game does.
package net.minecraft.world.item;

import net.minecraft.nbt.CompoundTag;

public final class ItemStack {

    public static final ItemStack EMPTY = new ItemStack(null, 0);

    private final Item item;
    private final int count;
    private CompoundTag tag;

    public ItemStack(Item item) {
        this(item, 1);
    }

    public ItemStack(Item item, int count) {
        this.item = item;
        this.count = count;
    }

    // isEmpty
    public boolean m_41619_() {
        return item == null || count <= 0;
    }

    // is(item)
    public boolean m_150930_(Item item) {
        return this.item == item;
    }

    // getItem
    public Item m_41720_() {
        return item;
    }

    // copy
    public ItemStack m_41777_() {
        ItemStack copy = new ItemStack(item, count);
        copy.tag = tag == null ? null : tag.copy();
        return copy;
    }

    // isDamageableItem
    public boolean m_41763_() {
        // Only the item's maximum damage decides here; the game's stack also counts as not
        // damageable when it is empty or tagged Unbreakable.
        return item.maxDamage > 0;
    }

    // getDamageValue
    public int m_41773_() {
        return tag == null ? 0 : tag.m_128451_("Damage");
    }

    // getMaxDamage
    public int m_41776_() {
        return item.maxDamage;
    }

    // setDamageValue
    public void m_41721_(int damage) {
        getOrCreateTag().putInt("Damage", Math.max(0, damage));
    }

    // getCount
    public int m_41613_() {
        return count;
    }

    public CompoundTag getTag() {
        return tag;
    }

    public CompoundTag getOrCreateTag() {
        if (tag == null) tag = new CompoundTag();
        return tag;
    }

    @Override
    public String toString() {
        return count + " " + item + (tag == null ? "" : " " + tag);
    }
}
