package com.lorrelix.ovclasses.compat;

import com.lorrelix.ovclasses.ClassData;
import com.lorrelix.ovclasses.ClassType;
import com.lorrelix.ovclasses.OVClasses;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.advancements.Advancement;
import net.minecraft.advancements.AdvancementProgress;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.PlayerAdvancements;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.GameRules;

/**
 * Soft integration with Solo Leveling.
 *
 * Solo Leveling's player state lives in its MCreator {@code SololevelingModVariables} player
 * variables, which are read and written by field name through {@link McreatorVars} (reflection),
 * so nothing here links against the mod at compile time. When a write fails, {@code slr}
 * commands are used as a fallback.
 *
 * {@link #enableFor} sets the {@code Player} gate along with the matching {@code Classes} value
 * and grants the {@link #ADV_AWAKENED} advancement.
 */
public final class SoloLevelingCompat {

    public static final String MOD_ID = "sololeveling";

    /** Solo Leveling's "awakened" advancement. */
    public static final ResourceLocation ADV_AWAKENED = new ResourceLocation(MOD_ID, "awakened");

    private static final String KEY_LEVEL = "Level";
    private static final String KEY_SKILL_POINTS = "SkillPoints";

    private static final McreatorVars VARS = new McreatorVars("net.solocraft.network.SololevelingModVariables");

    private SoloLevelingCompat() {}

    /** True when Solo Leveling is loaded. */
    public static boolean isLoaded() {
        return net.minecraftforge.fml.ModList.get() != null
                && net.minecraftforge.fml.ModList.get().isLoaded(MOD_ID);
    }

    /**
     * Whether the player's Solo Leveling {@code Player} variable is set (false when unreadable).
     */
    public static boolean isPlayerAwakened(Player player) {
        return VARS.getBoolean(player, "Player", false);
    }

    /**
     * Mark the player awakened and grant the {@link #ADV_AWAKENED} advancement.
     * @param jobClassIndex Solo Leveling's {@code Classes} index.
     */
    public static void enableFor(ServerPlayer player, int jobClassIndex) {
        grantAwakenedAdvancement(player);
        // Awakened as an E-rank level 1 with the chosen class and the custom HUD enabled.
        boolean wrote = VARS.write(player,
                "Player", Boolean.TRUE, "Classes", (double) jobClassIndex,
                "Level", 1.0, "prevLevel", 1.0, "HunterRank", 1.0, "prevRank", 1.0,
                "ranking", "E", "CustomHUD", Boolean.TRUE);
        if (!wrote) {
            // Variables couldn't be written directly: fall back to Solo Leveling's commands.
            Cmd.run(player, "slr @s player true");
            Cmd.run(player, "slr @s class " + jobName(jobClassIndex));
            Cmd.run(player, "slr @s level 1");
        }
    }

    /**
     * Clear the awakened state ({@code Player}, {@code CustomHUD} and {@code combatmode} false,
     * {@code Classes} 0). The advancement is granted rather than revoked.
     */
    public static void disableFor(ServerPlayer player) {
        // Granted on disable as well, so the advancement stays complete whichever way the state
        // changes.
        grantAwakenedAdvancement(player);
        boolean wrote = VARS.write(player, "Player", Boolean.FALSE, "CustomHUD", Boolean.FALSE,
                "combatmode", Boolean.FALSE, "Classes", 0.0);
        // The fallback also clears only the gate; Classes and the HUD flags keep their values.
        if (!wrote && isLoaded()) Cmd.run(player, "slr @s player false");
    }

    /**
     * Reads the SLR stat fields and Level off the player's Solo Leveling variables, or null if
     * they are unavailable or any expected field is missing. Layout is
     * {@link ClassType#SLR_STAT_KEYS} in order, then Level last.
     */
    @Nullable
    public static double[] readStatsAndLevel(Player player) {
        Object vars = VARS.instance(player);
        if (vars == null) return null;
        // Sized for every stat plus one trailing slot for the level; PowerLevel.computeHunter
        // relies on that layout.
        double[] out = new double[ClassType.SLR_STAT_KEYS.length + 1];
        for (int i = 0; i < ClassType.SLR_STAT_KEYS.length; i++) {
            Double v = VARS.readDouble(vars, ClassType.SLR_STAT_KEYS[i]);
            if (v == null) return null;
            out[i] = v;
        }
        Double level = VARS.readDouble(vars, KEY_LEVEL);
        if (level == null) return null;
        out[out.length - 1] = level;
        return out;
    }

    /**
     * Enforces {@code type}'s SLR stat caps against the player's live Solo Leveling state,
     * reducing any stat above its cap back to the cap.
     *
     * <p>Level is also clamped to {@link ClassType#slrLevelCap()} whenever a class declares one.
     *
     * <p>Excess stat points are refunded as skill points, but only up to the skill points this
     * player spent since the last call.
     *
     * <p>Returns whether any stat was reduced this call (the level clamp is not counted).
     */
    public static boolean clampStats(ServerPlayer player, ClassType type) {
        // Returns false on the client so that only the server's copy of the variables is changed.
        if (player == null || type == null || player.m_9236_().m_5776_()) return false;
        int[] caps = type.slrStatCaps();
        if (caps == null) return false;
        Object vars = VARS.instance(player);
        if (vars == null) return false;

        List<Object> changes = new ArrayList<>();
        double excessRaw = 0;
        for (int i = 0; i < ClassType.SLR_STAT_KEYS.length && i < caps.length; i++) {
            String key = ClassType.SLR_STAT_KEYS[i];
            Double cur = VARS.readDouble(vars, key);
            // A stat that cannot be read is skipped instead of failing the whole clamp.
            if (cur == null) continue;
            double cap = caps[i];
            if (cur <= cap) continue;
            excessRaw += cur - cap;
            changes.add(key);
            // changes holds key, value pairs one after another, the layout passed to writeInto.
            changes.add(cap);
        }
        // Class-level cap: never allow a player to exceed the class's level ceiling.
        int levelCap = type.slrLevelCap();
        if (levelCap > 0) {
            Double levelVal = VARS.readDouble(vars, KEY_LEVEL);
            if (levelVal != null && levelVal > levelCap) {
                changes.add(KEY_LEVEL);
                changes.add((double) levelCap);
            }
        }
        Double sp = VARS.readDouble(vars, KEY_SKILL_POINTS);
        // An empty refund still counts as a clamp; excess points beyond the refundable budget are
        // lost.
        if (excessRaw > 0 && sp != null) {
            // Only refund excess points this player actually spent since we last reconciled.
            double refundable = refundableSkillPoints(player, excessRaw, sp);
            if (refundable > 0) {
                // Example: baseline SP 10 and current SP 4 mean 6 were spent; an excess of 8
                // refunds 6, so SP becomes 10.
                double refunded = sp + refundable;
                changes.add(KEY_SKILL_POINTS);
                changes.add(refunded);
                sp = refunded;
            }
        }
        if (!changes.isEmpty()) VARS.writeInto(player, vars, changes.toArray());
        // Always re-baseline, so later spending counts towards the next refund budget.
        if (sp != null) ClassData.setSlrLastSkillPoints(player, sp);
        // The result reports stat reductions only; a level clamp on its own returns false.
        return excessRaw > 0;
    }

    /**
     * How many of {@code excessRaw} excess stat points can be refunded as SP: at most the SP
     * spent since the last recorded baseline, and 0 if none was spent.
     */
    private static double refundableSkillPoints(Player player, double excessRaw, double currentSp) {
        double prevSp = ClassData.getSlrLastSkillPoints(player);
        double spSpent = prevSp - currentSp;
        // A rise in SP, or no change, since the baseline means nothing was spent, so nothing is
        // refunded.
        if (spSpent <= 0) return 0;
        return Math.min(excessRaw, spSpent);
    }

    /**
     * Grant the {@link #ADV_AWAKENED} advancement on a ServerPlayer by awarding all remaining
     * criteria. Does nothing if it is already done.
     */
    public static void grantAwakenedAdvancement(ServerPlayer player) {
        MinecraftServer server = player.m_20194_();
        if (server == null) return;
        try {
            Advancement adv = server.m_129889_().m_136041_(ADV_AWAKENED);
            if (adv == null) return;
            PlayerAdvancements advancements = player.m_8960_();
            AdvancementProgress progress = advancements.m_135996_(adv);
            // Returning early on a finished advancement also skips touching the announce rule.
            if (progress.m_8193_()) return;
            // Grant without the chat announcement: suspend the announce rule while awarding.
            GameRules.BooleanValue announce = server.m_129900_()
                    .m_46170_(GameRules.f_46153_);
            boolean prev = announce.m_46223_();
            // The rule is changed only when it was on, and the finally block restores it even if
            // awarding throws.
            if (prev) announce.m_46246_(false, server);
            try {
                for (String criterion : progress.m_8219_()) {
                    advancements.m_135988_(adv, criterion);
                }
            } finally {
                if (prev) announce.m_46246_(true, server);
            }
        } catch (Throwable t) {
            OVClasses.LOGGER.warn("[ovclasses] could not grant {}", ADV_AWAKENED, t);
        }
    }

    /**
     * Revoke the {@link #ADV_AWAKENED} advancement from a ServerPlayer by revoking all completed
     * criteria. Failures are ignored.
     */
    public static void revokeAwakenedAdvancement(ServerPlayer player) {
        MinecraftServer server = player.m_20194_();
        if (server == null) return;
        try {
            Advancement adv = server.m_129889_().m_136041_(ADV_AWAKENED);
            if (adv == null) return;
            PlayerAdvancements advancements = player.m_8960_();
            AdvancementProgress progress = advancements.m_135996_(adv);
            // Only completed criteria are revoked; criteria that are still open are left
            // untouched.
            for (String criterion : progress.m_8220_()) {
                advancements.m_135998_(adv, criterion);
            }
        } catch (Throwable ignored) {
        }
    }

    /**
     * Solo Leveling's {@code Classes} number -> the class name used by its {@code slr @s class}
     * command. Unmapped numbers fall back to "fighter".
     */
    public static String jobName(int classIndex) {
        // Index 3 is not mapped and falls back to "fighter".
        return switch (classIndex) {
            case 1 -> "assassin";
            case 2 -> "mage";
            case 4 -> "tanker";
            case 5 -> "healer";
            case 6 -> "ranger";
            default -> "fighter";
        };
    }
}
