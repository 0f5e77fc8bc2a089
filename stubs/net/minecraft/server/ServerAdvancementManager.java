// Stand-in for Minecraft's ServerAdvancementManager: the advancements mods register.
package net.minecraft.server;

import net.minecraft.advancements.Advancement;
import net.minecraft.resources.ResourceLocation;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ServerAdvancementManager {
    /**
     * Static, so shared by every server; Minecraft loads advancements from data packs for each
     * server.
     */
    private static final Map<ResourceLocation, Advancement> REGISTERED = new ConcurrentHashMap<>();

    public static void register(ResourceLocation id, String... criteria) { REGISTERED.put(id, new Advancement(id, List.of(criteria))); }

    /** getAdvancement */
    public Advancement m_136041_(ResourceLocation id) { return REGISTERED.get(id); }
}
