package com.lorrelix.ovclasses.compat;

import com.lorrelix.ovclasses.ClassType;

import java.util.LinkedHashSet;
import java.util.Set;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.scores.Objective;
import net.minecraft.world.scores.Scoreboard;
import net.minecraftforge.fml.ModList;

/**
 * Read-only bridge to Alien Evolution (AlienEvo) — the Hero class's Omnitrix
 * progression. Reads:
 *
 * <ul>
 *   <li>the distinct aliens unlocked (player persistent data, keys
 *       {@code alienevo.alien_<playlist>_<slot>}, each holding an alien index);</li>
 *   <li>each alien's level, stored as a scoreboard objective ending in {@code .Level}.</li>
 * </ul>
 */
public final class AlienEvoCompat {

    /**
     * MOD_ID is compared against ModList by isLoaded().
     */
    public static final String MOD_ID = "alienevo";

    /** {@code alienevo.alien_<playlist>_<slotIndex>} -> alien index. */
    private static final String SLOT_KEY_PREFIX = "alienevo.alien_";
    /**
     * Playlists and slots are both scanned 1-based, covering 1..10 each, for 100 keys.
     */
    private static final int PLAYLISTS = 10;
    private static final int SLOTS = 10;

    /** Per-alien level objectives end with this. */
    private static final String LEVEL_OBJECTIVE_SUFFIX = ".Level";

    private AlienEvoCompat() {}

    public static boolean isLoaded() {
        return ModList.get() != null && ModList.get().isLoaded(MOD_ID);
    }

    /**
     * Distinct aliens the player owns, counted across all playlists by their
     * alien index. Returns 0 when {@code player} is null.
     */
    public static int unlockedAlienCount(@Nullable Player player) {
        // Duplicate alien indices across slots count once; indices of 0 or less are treated as
        // empty slots.
        if (player == null) return 0;
        CompoundTag data = player.getPersistentData();
        Set<Integer> distinct = new LinkedHashSet<>();
        for (int playlist = 1; playlist <= PLAYLISTS; playlist++) {
            for (int slot = 1; slot <= SLOTS; slot++) {
                String key = SLOT_KEY_PREFIX + playlist + "_" + slot;
                if (data.m_128441_(key)) {
                    int alienIndex = data.m_128451_(key);
                    if (alienIndex > 0) distinct.add(alienIndex);
                }
            }
        }
        return distinct.size();
    }

    /**
     * Sum of the player's alien levels from the per-alien {@code <name>.Level}
     * scoreboard objectives, each counted up to 10.
     */
    public static int totalAlienLevels(@Nullable ServerPlayer player) {
        // Returns 0 without a server, since the scoreboard lives on the server.
        if (player == null || player.m_20194_() == null) return 0;
        Scoreboard board = player.m_20194_().m_129896_();
        String holder = player.m_36316_().getName();
        int total = 0;
        for (Objective objective : board.m_83466_()) {
            String name = objective.m_83320_();
            // Objectives prefixed "AlienEvo." are skipped even when they end in ".Level", so only
            // per-alien objectives are summed.
            if (!name.endsWith(LEVEL_OBJECTIVE_SUFFIX) || name.startsWith("AlienEvo.")) continue;
            if (!board.m_83461_(holder, objective)) continue;
            int level = board.m_83471_(holder, objective).m_83400_();
            // Each alien counts at most 10. For example, levels 12, 3 and 0 give 10 + 3 = 13.
            if (level > 0) total += Math.min(level, ClassType.HERO_ALIEN_LEVEL_CAP);
        }
        return total;
    }

    /**
     * Whether the player has a bonded transformation watch, read as having any
     * Palladium superpower.
     */
    public static boolean hasBondedWatch(@Nullable Player player) {
        // A bonded watch is inferred from any Palladium superpower, so a non-watch power also
        // reads as bonded.
        return PalladiumCompat.hasAnySuperpower(player);
    }
}
