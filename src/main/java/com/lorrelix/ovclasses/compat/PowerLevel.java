package com.lorrelix.ovclasses.compat;

import com.lorrelix.ovclasses.ClassData;
import com.lorrelix.ovclasses.ClassType;

import javax.annotation.Nullable;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;

/**
 * Power Level (0-100) for classes: a 0-100 normalisation of each class system's native
 * progression. {@link #recompute} refreshes the stored value from live state; {@link #stored}
 * returns whatever value was last stored.
 */
public final class PowerLevel {

    public static final double UNKNOWN = -1.0;
    public static final double MIN = 0.0;
    public static final double MAX = 100.0;

    private PowerLevel() {}

    /** The stored PL for the player. */
    public static double stored(Player player) {
        return ClassData.getPowerLevel(player);
    }

    /**
     * Recompute the stored PL from the player's current class progression. Server-side only;
     * while fusing, or when the progression can't be read, the stored value is kept. Returns the
     * stored value.
     */
    public static double recompute(ServerPlayer player, @Nullable ClassType type) {
        // On the client the stored value is never touched; callers get UNKNOWN rather than a stale
        // number.
        if (player == null || player.m_9236_().m_5776_()) return UNKNOWN;
        // A fusion mixes two class systems, so whatever value was stored before the fusion began
        // is kept until it ends.
        if (AwifCompat.isFusing(player)) return stored(player);
        double pl = compute(player, type);
        // An unreadable progression must not overwrite a good stored value with -1.
        if (pl == UNKNOWN) return stored(player);
        ClassData.setPowerLevel(player, pl);
        return pl;
    }

    public static double compute(Player player, @Nullable ClassType type) {
        if (player == null || type == null) return UNKNOWN;
        // The switch has no default, so a new ClassType system fails to compile until it is given
        // a branch here.
        return switch (type.system()) {
            case DBR -> computeDbr(player, type);
            case CURSED_FATE -> computeSorcerer(player);
            case SOLO_LEVELING -> computeHunter(player, type);
            case PALLADIUM -> computeHero(player);
        };
    }

    /**
     * Weighted mean of each DBR attribute as a fraction of its cap — {@link DbrConfig#maxAttributes()}
     * scaled by the class's per-attribute percentages. 0.0 before becoming a Ki User; UNKNOWN when
     * the class has no percentages or no attribute has a positive cap.
     */
    private static double computeDbr(Player player, ClassType type) {
        int[] pcts = type.dbrCapPercents();
        if (pcts == null) return UNKNOWN;
        if (!DbrCompat.isKiUser(player)) return MIN;
        long maxAttrs = DbrConfig.maxAttributes();
        double sumFraction = 0.0;
        double sumWeight = 0.0;
        // Both arrays are walked only up to the shorter length; extra keys or percentages are
        // ignored.
        for (int i = 0; i < ClassType.DBR_ATTRIBUTE_KEYS.length && i < pcts.length; i++) {
            long required = ClassType.scaleCap(maxAttrs, pcts[i]);
            // An attribute with a zero cap is left out of the weights as well as the sum, so it
            // cannot pull the mean down.
            if (required <= 0L) continue;
            long current = DbrCompat.attribute(player, ClassType.DBR_ATTRIBUTE_KEYS[i]);
            sumFraction += pcts[i] * fraction(current, required);
            sumWeight += pcts[i];
        }
        // Example: percentages 50 and 100, fractions 1.0 and 0.5, give 100 * (50*1.0 + 100*0.5) /
        // 150 = 66.7.
        return sumWeight <= 0 ? UNKNOWN : MAX * sumFraction / sumWeight;
    }

    /**
     * Sorcerer PL: {@link #sorcererProgress} normalised to 0-100. UNKNOWN if Cursed Fate's
     * values can't be read.
     */
    private static double computeSorcerer(Player player) {
        double progress = sorcererProgress(player);
        return progress == UNKNOWN ? UNKNOWN : MAX * progress;
    }

    /**
     * Sorcerer progression as a 0..1 fraction: mean of the level fraction and the average mastery
     * fraction (each out of 100). -1 when unreadable.
     */
    public static double sorcererProgress(Player player) {
        double[] vals = CursedFateCompat.readLevelAndMasteries(player);
        if (vals == null) return UNKNOWN;
        double level = fraction(vals[0], CursedFateCompat.HARD_CAP);
        double mastery = 0;
        // vals[0] is the level and the rest are masteries, so n is the mastery count.
        int n = vals.length - 1;
        // Without any mastery the mean would divide by zero, so the progression counts as
        // unreadable.
        if (n <= 0) return UNKNOWN;
        for (int i = 1; i < vals.length; i++) mastery += fraction(vals[i], CursedFateCompat.HARD_CAP);
        // Example: level 50 and masteries 100 and 0 give (0.5 + 0.5) / 2 = 0.5.
        return (level + (mastery / n)) / 2.0;
    }

    /**
     * Hunter PL: mean of the average stat-cap fraction and the level-cap fraction. When the class
     * has no level cap the level term counts as 0. UNKNOWN when the class has no stat caps, Solo
     * Leveling's values can't be read, or no stat has a positive cap.
     */
    private static double computeHunter(Player player, ClassType type) {
        int[] caps = type.slrStatCaps();
        if (caps == null) return UNKNOWN;
        double[] vals = SoloLevelingCompat.readStatsAndLevel(player);
        if (vals == null) return UNKNOWN;
        double sum = 0;
        int n = 0;
        // The last element of vals is the level, so the stat loop stops one short of the end.
        for (int i = 0; i < caps.length && i < vals.length - 1; i++) {
            if (caps[i] <= 0) continue;
            sum += fraction(vals[i], caps[i]);
            n++;
        }
        if (n == 0) return UNKNOWN;
        int levelCap = type.slrLevelCap();
        // With no level cap the stat mean is still halved, so such a class tops out at 50.
        double levelTerm = levelCap > 0 ? fraction(vals[vals.length - 1], levelCap) : 0;
        return MAX * (levelTerm + (sum / n)) / 2.0;
    }

    /**
     * Hero PL: {@link #heroProgress} normalised to 0-100. UNKNOWN when AlienEvo is not loaded.
     */
    private static double computeHero(Player player) {
        double progress = heroProgress(player);
        return progress == UNKNOWN ? UNKNOWN : MAX * progress;
    }

    /**
     * The Hero progression as a 0..1 fraction: mean of roster completion and aggregated alien
     * levels against their two caps. -1 for non-server players or when AlienEvo is not loaded.
     */
    public static double heroProgress(Player player) {
        if (!(player instanceof ServerPlayer sp)) return UNKNOWN;
        if (!AlienEvoCompat.isLoaded()) return UNKNOWN;
        // Each of the 35 roster slots counts up to 10 levels, giving 350 for the level cap.
        double rosterCap = ClassType.HERO_ROSTER_TARGET;
        double levelCap = rosterCap * ClassType.HERO_ALIEN_LEVEL_CAP;
        // Both caps are constants, so this check only matters if they ever become configurable.
        if (rosterCap <= 0 || levelCap <= 0) return UNKNOWN;
        double roster = fraction(AlienEvoCompat.unlockedAlienCount(sp), rosterCap);
        double levels = fraction(AlienEvoCompat.totalAlienLevels(sp), levelCap);
        return (roster + levels) / 2.0;
    }

    private static double fraction(double value, double max) {
        // Negative and zero values count as no progress, and anything above max is clamped, so
        // every term stays within 0..1.
        if (max <= 0 || value <= 0) return 0;
        return Math.min(1.0, value / max);
    }
}
