// Stand-in for Minecraft's Item: its id, how much damage it takes before it breaks (0: not damageable) and the
// enchantment categories it belongs to besides "breakable".
package net.minecraft.world.item;

import java.util.Set;

public class Item {

    private final String id;
    final int maxDamage;
    public final Set<String> categories;

    public Item(String id, int maxDamage, String... categories) {
        this.id = id;
        this.maxDamage = maxDamage;
        this.categories = Set.of(categories);
    }

    @Override
    public String toString() {
        return id;
    }
}
