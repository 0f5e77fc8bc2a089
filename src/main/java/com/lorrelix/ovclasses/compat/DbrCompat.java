package com.lorrelix.ovclasses.compat;

import com.lorrelix.ovclasses.ClassData;
import com.lorrelix.ovclasses.ClassType;
import com.lorrelix.ovclasses.OVClasses;

import java.lang.reflect.Method;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.fml.ModList;

/**
 * Dragon Block Rebirth interplay.
 *
 * <p>Attributes are read straight from the player's persistent data.
 * {@link #clampAttributes} caps each class attribute to a per-class share of
 * Dragon Block's {@code MAX_ATTRIBUTES} and refunds the removed points as
 * training points. Client sync goes through Dragon Block's {@code Vars} class,
 * resolved reflectively, so nothing here needs the mod at compile time.
 */
public final class DbrCompat {

    /**
     * Mod id checked through Forge's ModList. Reflective sync is only attempted when this mod is
     * loaded.
     */
    public static final String MOD_ID = "dbrebirth";

    /** Ki-user flag in the player's persistent data. */
    public static final String KEY_IS_KI_USER = "IS_KI_USER";

    /** Unspent Dragon Block training points (long). */
    public static final String KEY_TRAINING_POINTS = "TRAINING_POINTS";

    /** DBR's var registry, referenced by name and only resolved when the mod is
     *  loaded. */
    private static final String VARS_CLASS = "medrado.dbrebirth.data.Vars";

    private static boolean varsResolved;
    /**
     * Filled once by resolveVars. If either one stays null, syncing to clients is skipped
     * silently.
     */
    @Nullable private static Method varsGetByKey;
    @Nullable private static Method varsForceSync;

    private DbrCompat() {}

    public static boolean isLoaded() {
        return ModList.get() != null && ModList.get().isLoaded(MOD_ID);
    }

    // ---- Reads ----

    /** True for a Ki user — raw flag, no compat check. */
    public static boolean isKiUser(Player player) {
        // A missing key reads as false.
        return player.getPersistentData().m_128471_(KEY_IS_KI_USER);
    }

    /** A raw DBR attribute by key, read straight off persistent data. Absent
     *  reads 0 (long). */
    public static long attribute(Player player, String key) {
        return player.getPersistentData().m_128454_(key);
    }

    /** Physical-damage base for the melee plugin: 0.5 × POWER (raw long). */
    public static double baseMeleeDamage(Player player) {
        // Example: POWER 30 gives 15.0. An absent POWER gives 0.0.
        return attribute(player, "POWER") * 0.5;
    }

    /** Runs Dragon Block's own {@code /dbr reset true} as the player. */
    public static void resetKeepingProgression(ServerPlayer player) {
        Cmd.run(player, "dbr reset true");
    }

    // ---- Attribute scarcity ----
    // Each class with DBR cap percents limits every allocated attribute to its
    // own % of Dragon Block's MAX_ATTRIBUTES. Any allocation above that is
    // lowered, pushed to clients, and the excess refunded as training points.

    /**
     * Caps every allocated class attribute to the class's share of
     * {@link DbrConfig#maxAttributes()}. Server side only; skipped while the
     * player is fusing. Records the current training points afterwards.
     *
     * @return true iff something was actually capped
     */
    public static boolean clampAttributes(Player player, @Nullable ClassType type) {
        // Only the server copy is clamped.
        if (type == null || player == null || player.m_9236_().m_5776_()) {
            return false;
        }
        // A null array means this class puts no cap on DBR attributes.
        int[] percents = type.dbrCapPercents();
        if (percents == null) {
            return false;
        }
        // Leave fused players alone until fusion ends.
        if (AwifCompat.isFusing(player)) {
            return false;
        }
        long maxAttributes = DbrConfig.maxAttributes();
        CompoundTag data = player.getPersistentData();
        long removed = 0L;

        // Stops at the shorter of the two arrays, so extra keys or extra percents are ignored.
        for (int i = 0; i < ClassType.DBR_ATTRIBUTE_KEYS.length && i < percents.length; i++) {
            String key = ClassType.DBR_ATTRIBUTE_KEYS[i];
            // Attributes the player has never allocated are skipped, so no zero entries get
            // created.
            if (!data.m_128441_(key)) {
                continue;
            }
            long cap = ClassType.scaleCap(maxAttributes, percents[i]);
            long current = data.m_128454_(key);
            if (current > cap) {
                data.m_128356_(key, cap);
                // Only the excess is collected. Each lowered key is synced to clients right away.
                removed += current - cap;
                pushToClients(player, key);
            }
        }
        if (removed > 0L) {
            refundTrainingPoints(player, removed);
        }

        // Snapshot the pool so the next refund can tell how much was spent.
        ClassData.setDbrLastTrainingPoints(player, data.m_128454_(KEY_TRAINING_POINTS));
        return removed > 0L;
    }

    /**
     * Credits training points for removed attribute points: the points times
     * {@link DbrConfig#attributeCost()}, but never more than was spent since
     * the last snapshot and never past {@link DbrConfig#MAX_TRAINING_POINTS}.
     */
    private static void refundTrainingPoints(Player player, long attributePoints) {
        if (attributePoints <= 0L) {
            return;
        }
        long cost = DbrConfig.attributeCost();
        if (cost <= 0L) {
            return;
        }
        CompoundTag data = player.getPersistentData();
        if (!data.m_128441_(KEY_TRAINING_POINTS)) {
            return;
        }
        long current = Math.max(0L, data.m_128454_(KEY_TRAINING_POINTS));
        // Points spent since the last snapshot. A pool that grew or stayed the same means no
        // refund.
        long spent = ClassData.getDbrLastTrainingPoints(player) - current;
        if (spent <= 0L) {
            return;
        }
        // Free space below MAX_TRAINING_POINTS.
        long room = DbrConfig.MAX_TRAINING_POINTS - current;
        if (room <= 0L) {
            return;
        }
        // Avoid overflowing the multiplication.
        long priced = attributePoints > room / cost ? room : attributePoints * cost;
        // Example: 2 points at cost 50 with 70 spent and plenty of room give min(100, 70) = 70.
        long refund = Math.min(Math.min(priced, spent), room);
        if (refund <= 0L) {
            return;
        }
        data.m_128356_(KEY_TRAINING_POINTS, current + refund);
        pushToClients(player, KEY_TRAINING_POINTS);
    }

    // ---- Writes ----

    /** Clears the Ki-user flag in persistent data. */
    public static void clearKiUserRaw(Player player) {
        player.getPersistentData().m_128379_(KEY_IS_KI_USER, false);
    }

    private static void pushToClients(Player player, String key) {
        // Only a server player can be synced to clients.
        if (!(player instanceof ServerPlayer)) {
            return;
        }
        resolveVars();
        if (varsGetByKey == null || varsForceSync == null) {
            return;
        }
        try {
            Object var = varsGetByKey.invoke(null, key);
            if (var != null) {
                varsForceSync.invoke(var, player);
            }
        } catch (Throwable t) {
            OVClasses.LOGGER.debug("[ovclasses] could not sync DBR var {}", key, t);
        }
    }

    private static synchronized void resolveVars() {
        if (varsResolved) {
            return;
        }
        // Set before the lookup, so a failure is logged once and never retried.
        varsResolved = true;
        if (!isLoaded()) {
            return;
        }
        try {
            Class<?> vars = Class.forName(VARS_CLASS);
            varsGetByKey = vars.getMethod("getByKey", String.class);
            varsForceSync = vars.getMethod("forceSync", Player.class);
        } catch (Throwable t) {
            // Writes still land on the server; only the sync to clients is missing.
            OVClasses.LOGGER.warn(
                    "[ovclasses] {} not usable; clamped attributes will look stale on the client until the player relogs",
                    VARS_CLASS, t);
        }
    }
}
