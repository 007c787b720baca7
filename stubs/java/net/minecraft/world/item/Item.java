// Stand-in for Minecraft's Item: its id and how much damage it takes before it breaks (0: not damageable).
package net.minecraft.world.item;

public class Item {

    private final String id;
    final int maxDamage;

    public Item(String id, int maxDamage) {
        this.id = id;
        this.maxDamage = maxDamage;
    }

    @Override
    public String toString() {
        return id;
    }
}
