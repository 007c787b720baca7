// Stand-in for Forge's registry: values under their ids, in the order they were registered.
package net.minecraftforge.registries;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;

public class ForgeRegistry<V> {

    private final Map<ResourceLocation, V> values = new LinkedHashMap<>();

    public <T extends V> T register(ResourceLocation key, T value) {
        // Registering never locks here, while Forge refuses registrations once its registries are
        // frozen.
        values.put(key, value);
        return value;
    }

    public ResourceLocation getKey(V value) {
        return values.entrySet().stream().filter(e -> e.getValue() == value).map(Map.Entry::getKey).findFirst().orElse(null);
    }

    public V getValue(ResourceLocation key) {
        return values.get(key);
    }

    public Collection<V> getValues() {
        return values.values();
    }
}
