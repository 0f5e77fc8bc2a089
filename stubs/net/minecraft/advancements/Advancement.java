// Stand-in for Minecraft's Advancement: an id and its named criteria.
package net.minecraft.advancements;

import net.minecraft.resources.ResourceLocation;

import java.util.List;

public record Advancement(ResourceLocation id, List<String> criteria) {}
