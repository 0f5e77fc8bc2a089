// Stand-in for Palladium's SuperpowerUtil: the superpowers each entity holds.
package net.threetag.palladium.power;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

public final class SuperpowerUtil {
    private static final Map<LivingEntity, Set<ResourceLocation>> POWERS = new WeakHashMap<>();

    private SuperpowerUtil() {}

    public static List<ResourceLocation> getSuperpowerIds(LivingEntity entity) { return List.copyOf(POWERS.getOrDefault(entity, Set.of())); }

    public static void addSuperpower(LivingEntity entity, ResourceLocation id) { POWERS.computeIfAbsent(entity, e -> new LinkedHashSet<>()).add(id); }

    public static void removeAllSuperpowers(LivingEntity entity) { POWERS.remove(entity); }
}
