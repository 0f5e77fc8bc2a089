package com.lorrelix.ovclasses.compat;

import com.lorrelix.ovclasses.OVClasses;

import java.lang.reflect.Method;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

import javax.annotation.Nullable;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * OVClasses -- the Palladium seam.
 *
 * <p>All access to Palladium is reflective: {@code SuperpowerUtil}'s
 * superpower reads and removal, {@code Power#getId}, and
 * {@code ItemPowerManager}'s item-power lookup are resolved by method name and
 * shape. A Palladium jar that does not contain the named methods yields
 * empty/no-op results, never a boot crash.
 */
public final class PalladiumCompat {

    public static final String MOD_ID = "palladium";

    /** Entity tag marking a player as unworthy. */
    public static final String UNWORTHY_TAG = "AlienEvo.Unworthy";

    private static final String SUPERPOWER_UTIL = "net.threetag.palladium.power.SuperpowerUtil";
    private static final String POWER = "net.threetag.palladium.power.Power";
    private static final String ITEM_POWER_MANAGER = "net.threetag.palladium.power.ItemPowerManager";

    private static boolean resolved;
    private static boolean available;

    @Nullable private static Method getSuperpowerIds;
    @Nullable private static Method getSuperpowers;
    @Nullable private static Method removeAllSuperpowers;
    /** {@code Power#getId}, only needed on the {@code getSuperpowers} path. */
    @Nullable private static Method powerGetId;

    // All null => grantsPower(...) degrades to false.
    @Nullable private static Method itemPowerManagerInstance; // ItemPowerManager.getInstance()
    @Nullable private static Method getPowerForItem;          // ItemPowerManager.getPowerForItem(Item)

    private PalladiumCompat() {}

    public static boolean isLoaded() {
        return ModList.get() != null && ModList.get().isLoaded(MOD_ID);
    }

    private static synchronized void resolve() {
        if (resolved) return;
        // Set first, so resolution runs at most once even when Palladium is absent or the scan
        // throws.
        resolved = true;
        if (!isLoaded()) return;

        // Scan SuperpowerUtil once for single-parameter methods that accept a
        // LivingEntity (any parameter type LivingEntity is assignable to).
        try {
            Class<?> util = Class.forName(SUPERPOWER_UTIL);
            for (Method m : util.getDeclaredMethods()) {
                Class<?>[] params = m.getParameterTypes();
                // Accepts a parameter of LivingEntity or any supertype, such as Entity, so the
                // methods can be called with a LivingEntity.
                if (params.length != 1 || !params[0].isAssignableFrom(LivingEntity.class)) continue;
                switch (m.getName()) {
                    case "getSuperpowerIds" -> getSuperpowerIds = accessible(m);
                    case "getSuperpowers" -> getSuperpowers = accessible(m);
                    case "removeAllSuperpowers" -> removeAllSuperpowers = accessible(m);
                    default -> { }
                }
            }
            // A missing Power#getId throws into the catch and marks the whole integration
            // unavailable, even if getSuperpowerIds was found.
            powerGetId = accessible(Class.forName(POWER).getMethod("getId"));
            // Needs one of the two read methods; removeAllSuperpowers alone does not make the
            // integration available.
            available = getSuperpowerIds != null || getSuperpowers != null;
        } catch (Throwable t) {
            available = false;
            OVClasses.LOGGER.debug("[ovclasses] Palladium not present; skipping its integration", t);
        }

        // Runs outside the try, so item-power lookup is attempted even when the superpower scan
        // failed.
        resolveItemPowers();
    }

    /**
     * Grabs Palladium's {@code ItemPowerManager.getInstance()} and
     * {@code getPowerForItem(Item)}, matched by method name and shape. A missing
     * or reshaped method leaves the handles null (grantsPower becomes false)
     * without touching {@code available}.
     */
    private static void resolveItemPowers() {
        try {
            Class<?> manager = Class.forName(ITEM_POWER_MANAGER);
            itemPowerManagerInstance = accessible(manager.getMethod("getInstance"));
            for (Method m : manager.getDeclaredMethods()) {
                Class<?>[] params = m.getParameterTypes();
                if ("getPowerForItem".equals(m.getName()) && params.length == 1
                        && params[0].isAssignableFrom(Item.class)) {
                    getPowerForItem = accessible(m);
                    // The first matching overload is kept.
                    break;
                }
            }
        } catch (Throwable t) {
            OVClasses.LOGGER.debug("[ovclasses] Palladium item powers unreadable", t);
        }
    }

    private static Method accessible(Method m) {
        m.setAccessible(true);
        return m;
    }

    public static boolean isAvailable() {
        resolve();
        return available;
    }

    /**
     * The ids of the superpowers Palladium holds on this entity, as strings.
     * Degrades to empty for an absent Palladium or an unreadable jar.
     */
    public static Set<String> superpowerIds(@Nullable LivingEntity entity) {
        resolve();
        if (!available || entity == null) return Collections.emptySet();
        try {
            Object raw = rawSuperpowers(entity);
            if (!(raw instanceof Collection<?> collection) || collection.isEmpty()) return Collections.emptySet();

            // Without getSuperpowerIds the elements are Power objects; read their ids.
            boolean viaPower = getSuperpowerIds == null;
            // Insertion-ordered, and duplicate ids collapse to one entry.
            Set<String> ids = new LinkedHashSet<>(collection.size());
            for (Object element : collection) {
                Object id = element;
                if (viaPower && powerGetId != null && element != null) {
                    try {
                        id = powerGetId.invoke(element);
                    } catch (Throwable ignored) {
                        // An element whose id cannot be read is dropped, not the whole result.
                        continue;
                    }
                }
                if (id != null) ids.add(id.toString());
            }
            return ids;
        } catch (Throwable t) {
            OVClasses.LOGGER.debug("[ovclasses] could not read Palladium superpowers", t);
            return Collections.emptySet();
        }
    }

    public static boolean hasAnySuperpower(@Nullable LivingEntity entity) {
        resolve();
        if (!available || entity == null) return false;
        try {
            Object raw = rawSuperpowers(entity);
            return raw instanceof Collection<?> collection && !collection.isEmpty();
        } catch (Throwable t) {
            OVClasses.LOGGER.debug("[ovclasses] could not read Palladium superpowers", t);
            return false;
        }
    }

    /** Dispatches to whichever method shape this Palladium build exposes. */
    @Nullable
    private static Object rawSuperpowers(LivingEntity entity) throws Exception {
        return getSuperpowerIds != null
                ? getSuperpowerIds.invoke(null, entity)
                : getSuperpowers.invoke(null, entity);
    }

    /** Clears every Palladium superpower on the entity. Server-side only; no-op if unavailable. */
    public static void removeAllSuperpowers(@Nullable LivingEntity entity) {
        resolve();
        if (!available || entity == null || removeAllSuperpowers == null) return;
        // Checked after availability, so the level is only queried when removal can actually run.
        if (entity.m_9236_().m_5776_()) return;
        try {
            removeAllSuperpowers.invoke(null, entity);
        } catch (Throwable t) {
            OVClasses.LOGGER.debug("[ovclasses] could not clear Palladium superpowers", t);
        }
    }

    /**
     * True if {@code stack}'s item grants at least one Palladium item power.
     * Reflection-only, every step null-safe; a missing method returns false.
     */
    public static boolean grantsPower(@Nullable ItemStack stack) {
        if (stack == null || stack.m_41619_()) return false;
        resolve();
        if (itemPowerManagerInstance == null || getPowerForItem == null) return false;
        try {
            Object manager = itemPowerManagerInstance.invoke(null); // static getInstance()
            if (manager == null) return false;
            // Queried by the stack's item alone; stack count and data do not affect the result.
            Object powers = getPowerForItem.invoke(manager, stack.m_41720_());
            return powers instanceof Collection<?> c && !c.isEmpty();
        } catch (Throwable t) {
            OVClasses.LOGGER.debug("[ovclasses] could not query Palladium item powers", t);
            return false;
        }
    }

    /** The namespaced registry id of {@code stack}'s item, or {@code ""}. */
    public static String idOf(@Nullable ItemStack stack) {
        if (stack == null || stack.m_41619_()) return "";
        ResourceLocation key = ForgeRegistries.ITEMS.getKey(stack.m_41720_());
        return key == null ? "" : key.toString();
    }

    /** Adds {@link #UNWORTHY_TAG}; true if the tag was newly added. Server-side only. */
    public static boolean markUnworthy(@Nullable LivingEntity entity) {
        if (entity == null || entity.m_9236_().m_5776_()) return false;
        // Returns whatever the tag add reports, as the doc describes.
        return entity.m_20049_(UNWORTHY_TAG);
    }

    /** Removes {@link #UNWORTHY_TAG}; true if it was present. Server-side only. */
    public static boolean clearUnworthy(@Nullable LivingEntity entity) {
        if (entity == null || entity.m_9236_().m_5776_()) return false;
        return entity.m_20137_(UNWORTHY_TAG);
    }

}
