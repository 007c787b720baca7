// Stand-in for Minecraft's CompoundTag: named values kept by their type (Short, Integer, String, ListTag, CompoundTag).
// Members the mod calls keep their runtime names; the rest are the stand-in's own.
package net.minecraft.nbt;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.stream.Collectors;

public class CompoundTag {

    private final Map<String, Object> tags = new LinkedHashMap<>();

    // contains(key, tagType): 2 short, 3 int, 8 string, 9 list, 10 compound, 99 any number
    public boolean m_128425_(String key, int type) {
        Object tag = tags.get(key);
        int id = tag instanceof Short ? 2 : tag instanceof Integer ? 3 : tag instanceof String ? 8 : tag instanceof ListTag ? 9 : tag instanceof CompoundTag ? 10 : 0;
        return id != 0 && (id == type || type == 99 && tag instanceof Number);
    }

    // getShort: a number tag of another size is cast, as the game does
    public short m_128448_(String key) {
        return tags.get(key) instanceof Number number ? number.shortValue() : 0;
    }

    // getInt
    public int m_128451_(String key) {
        return tags.get(key) instanceof Number number ? number.intValue() : 0;
    }

    public String getString(String key) {
        return tags.get(key) instanceof String string ? string : "";
    }

    /**
     * The game's getList also takes an element type and gives an empty list for a list of another
     * type; here any stored list is returned.
     */
    public ListTag getList(String key) {
        return tags.get(key) instanceof ListTag list ? list : new ListTag();
    }

    public void putShort(String key, short value) {
        tags.put(key, value);
    }

    public void putInt(String key, int value) {
        tags.put(key, value);
    }

    public void putString(String key, String value) {
        tags.put(key, value);
    }

    public void put(String key, ListTag value) {
        tags.put(key, value);
    }

    public CompoundTag copy() {
        CompoundTag copy = new CompoundTag();
        tags.forEach((key, tag) -> copy.tags.put(key, tag instanceof ListTag list ? list.copy() : tag));
        return copy;
    }

    @Override
    public String toString() {
        return tags.entrySet().stream()
                .map(e -> e.getKey() + ":" + (e.getValue() instanceof Short ? e.getValue() + "s" : e.getValue() instanceof String ? "\"" + e.getValue() + "\"" : e.getValue()))
                .collect(Collectors.joining(",", "{", "}"));
    }
}
