// Stand-in for a Forge registry: ids to entries and back.
package net.minecraftforge.registries;

import net.minecraft.resources.ResourceLocation;

import java.util.LinkedHashMap;
import java.util.Map;

public class ForgeRegistry<V> {
    private final Map<ResourceLocation, V> entries = new LinkedHashMap<>();

    public <T extends V> T register(ResourceLocation id, T value) {
        // A repeated id overwrites the old entry here; Forge rejects registering one name twice.
        entries.put(id, value);
        return value;
    }

    public V getValue(ResourceLocation id) { return entries.get(id); }

    public ResourceLocation getKey(V value) {
        for (Map.Entry<ResourceLocation, V> entry : entries.entrySet()) if (entry.getValue() == value) return entry.getKey();
        return null;
    }
}
