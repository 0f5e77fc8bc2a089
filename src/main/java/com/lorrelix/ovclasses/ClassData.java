package com.lorrelix.ovclasses;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.player.Player;

/**
 * Persistent per-player class record, stored as plain NBT in
 * {@code player.getPersistentData().PlayerPersisted.ovclasses}.
 *
 * <p>Holds the chosen class, the selection stage, the origin and anchor
 * positions, and the snapshots (technique, DBR training points, SLR skill
 * points, power level) recorded for the class.</p>
 */
public final class ClassData {

    private static final String ROOT = "ovclasses";
    private static final String K_CLASS = "Class";
    private static final String K_STAGE = "Stage";
    private static final String K_ORIGIN_DIM = "OriginDim";
    private static final String K_ORIGIN_X = "OriginX";
    private static final String K_ORIGIN_Y = "OriginY";
    private static final String K_ORIGIN_Z = "OriginZ";
    private static final String K_ORIGIN_GAMEMODE = "OriginGameMode";
    private static final String K_TECH_SNAPSHOT = "TechSnapshot";
    private static final String K_POLL_AFTER = "PollAfter";
    private static final String K_ANCHOR_DIM = "AnchorDim";
    private static final String K_ANCHOR_X = "AnchorX";
    private static final String K_ANCHOR_Y = "AnchorY";
    private static final String K_ANCHOR_Z = "AnchorZ";
    private static final String K_DBR_LAST_TP = "DbrLastTp";
    private static final String K_SLR_LAST_SP = "SlrLastSp";
    private static final String K_POWER_LEVEL = "PowerLevel";

    /**
     * Where the character is in the selection flow. {@link #UNSET} means no
     * stage has been recorded; {@link #DONE} means the flow is complete.
     */
    public enum Stage {
        UNSET,
        AWAITING_CHOICE,
        IN_DBR_CREATION,
        IN_TECH_CHOICE,
        DONE;

        /** True for {@link #AWAITING_CHOICE} and {@link #IN_DBR_CREATION}. */
        public boolean isRoomBound() {
            return this == AWAITING_CHOICE || this == IN_DBR_CREATION;
        }

        /** @return the stage whose NAME is {@code name}, or {@link #UNSET} if none. */
        public static Stage byName(String name) {
            for (Stage s : values()) {
                if (s.name().equals(name)) return s;
            }
            return UNSET;
        }
    }

    private ClassData() {}

    /**
     * Returns the ovclasses compound, creating PlayerPersisted and ovclasses on first access.
     * Every getter goes through here, so even a read can add empty tags to the player's data.
     */
    private static CompoundTag root(Player player) {
        CompoundTag data = player.getPersistentData();
        CompoundTag persisted;
        // Type 10 is the NBT compound id; a PlayerPersisted entry of any other type is replaced
        // with a fresh compound rather than read.
        if (data.m_128425_("PlayerPersisted", 10)) {
            persisted = data.m_128469_("PlayerPersisted");
        } else {
            persisted = new CompoundTag();
            data.m_128365_("PlayerPersisted", persisted);
        }
        CompoundTag root;
        if (persisted.m_128425_(ROOT, 10)) {
            root = persisted.m_128469_(ROOT);
        } else {
            root = new CompoundTag();
            persisted.m_128365_(ROOT, root);
        }
        return root;
    }

    /** @return the chosen class, or null if the player has not chosen one */
    @Nullable
    public static ClassType getClass(Player player) {
        return ClassType.byId(root(player).m_128461_(K_CLASS));
    }

    public static void setClass(Player player, ClassType type) {
        // A null class is stored as "", which byId maps back to null, so clearing and never
        // setting read the same.
        root(player).m_128359_(K_CLASS, type == null ? "" : type.id());
    }

    public static Stage getStage(Player player) {
        CompoundTag root = root(player);
        // No stage recorded = no selection has happened yet (fresh player).
        if (!root.m_128441_(K_STAGE)) return Stage.UNSET;
        return Stage.byName(root.m_128461_(K_STAGE));
    }

    public static void setStage(Player player, Stage stage) {
        root(player).m_128359_(K_STAGE, stage.name());
    }

    /**
     * @return true once the stage is {@link Stage#DONE}.
     */
    public static boolean isDone(Player player) {
        return getStage(player) == Stage.DONE;
    }

    /**
     * @return true while the stage is {@link Stage#AWAITING_CHOICE},
     *         {@link Stage#IN_DBR_CREATION} or {@link Stage#IN_TECH_CHOICE}.
     *         {@link Stage#DONE} and {@link Stage#UNSET} are out of the flow.
     */
    public static boolean inSelectionFlow(Player player) {
        Stage stage = getStage(player);
        return stage == Stage.AWAITING_CHOICE
                || stage == Stage.IN_DBR_CREATION
                || stage == Stage.IN_TECH_CHOICE;
    }

    // ---- origin ----

    public static void setOrigin(Player player, String dimensionLocation, BlockPos pos) {
        CompoundTag root = root(player);
        root.m_128359_(K_ORIGIN_DIM, dimensionLocation);
        root.m_128405_(K_ORIGIN_X, pos.m_123341_());
        root.m_128405_(K_ORIGIN_Y, pos.m_123342_());
        root.m_128405_(K_ORIGIN_Z, pos.m_123343_());
    }

    public static String getOriginDim(Player player) {
        return root(player).m_128461_(K_ORIGIN_DIM);
    }

    /** Record the origin game mode name. */
    public static void setOriginGameMode(Player player, String gameModeName) {
        root(player).m_128359_(K_ORIGIN_GAMEMODE, gameModeName);
    }

    /** @return the origin game mode name, or "" if none was recorded. */
    public static String getOriginGameMode(Player player) {
        return root(player).m_128461_(K_ORIGIN_GAMEMODE);
    }

    @Nullable
    public static BlockPos getOriginPos(Player player) {
        CompoundTag root = root(player);
        // Only X is checked: setOrigin always writes all three coordinates together, so X present
        // implies Y and Z are present too.
        if (!root.m_128441_(K_ORIGIN_X)) return null;
        return new BlockPos(root.m_128451_(K_ORIGIN_X), root.m_128451_(K_ORIGIN_Y), root.m_128451_(K_ORIGIN_Z));
    }

    // ---- anchor ----

    public static void setAnchor(Player player, String dimensionId, double x, double y, double z) {
        CompoundTag root = root(player);
        root.m_128359_(K_ANCHOR_DIM, dimensionId);
        root.m_128347_(K_ANCHOR_X, x);
        root.m_128347_(K_ANCHOR_Y, y);
        root.m_128347_(K_ANCHOR_Z, z);
    }

    public static boolean hasAnchor(Player player) {
        // An anchor exists only when its dimension string is non-empty; coordinates alone do not
        // count, and storing "" as the dimension reads as no anchor.
        return !root(player).m_128461_(K_ANCHOR_DIM).isEmpty();
    }

    public static String getAnchorDim(Player player) {
        return root(player).m_128461_(K_ANCHOR_DIM);
    }

    /**
     * Missing coordinates read as 0.0, so callers should check hasAnchor first.
     */
    public static double getAnchorX(Player player) { return root(player).m_128459_(K_ANCHOR_X); }

    public static double getAnchorY(Player player) { return root(player).m_128459_(K_ANCHOR_Y); }

    public static double getAnchorZ(Player player) { return root(player).m_128459_(K_ANCHOR_Z); }

    public static void clearAnchor(Player player) {
        CompoundTag root = root(player);
        root.m_128473_(K_ANCHOR_DIM);
        root.m_128473_(K_ANCHOR_X);
        root.m_128473_(K_ANCHOR_Y);
        root.m_128473_(K_ANCHOR_Z);
    }

    // ---- technique snapshot and poll clock ----

    /**
     * Stores the technique id snapshot; null is stored as empty.
     */
    public static void setTechSnapshot(Player player, String techniqueId) {
        root(player).m_128359_(K_TECH_SNAPSHOT, techniqueId == null ? "" : techniqueId);
    }

    /** @return the technique snapshot ("" if none). */
    public static String getTechSnapshot(Player player) {
        return root(player).m_128461_(K_TECH_SNAPSHOT);
    }

    public static void setPollAfter(Player player, long gameTime) {
        root(player).m_128356_(K_POLL_AFTER, gameTime);
    }

    public static boolean pollAllowed(Player player, long gameTime) {
        // With no PollAfter stored the threshold reads as 0, so any non-negative game time is
        // allowed until a clock is set.
        return gameTime >= root(player).m_128454_(K_POLL_AFTER);
    }

    // ---- recorded baselines ----

    /**
     * @return the recorded DBR training points, or 0 if none were recorded.
     */
    public static long getDbrLastTrainingPoints(Player player) {
        return root(player).m_128454_(K_DBR_LAST_TP);
    }

    public static void setDbrLastTrainingPoints(Player player, long trainingPoints) {
        root(player).m_128356_(K_DBR_LAST_TP, trainingPoints);
    }

    /**
     * @return the recorded SLR skill points, or 0 if none were recorded.
     */
    public static double getSlrLastSkillPoints(Player player) {
        return root(player).m_128459_(K_SLR_LAST_SP);
    }

    public static void setSlrLastSkillPoints(Player player, double skillPoints) {
        root(player).m_128347_(K_SLR_LAST_SP, skillPoints);
    }

    /**
     * @return the recorded power level, or {@code -1} if none was recorded.
     */
    public static double getPowerLevel(Player player) {
        CompoundTag root = root(player);
        // -1 marks "never recorded" because a stored 0 is a valid level and cannot be told apart
        // from a missing key otherwise.
        return root.m_128441_(K_POWER_LEVEL) ? root.m_128459_(K_POWER_LEVEL) : -1;
    }

    public static void setPowerLevel(Player player, double powerLevel) {
        root(player).m_128347_(K_POWER_LEVEL, powerLevel);
    }

    /**
     * Drops the whole ovclasses compound, clearing class, stage, origin, anchor and all snapshots
     * at once. Does nothing if PlayerPersisted is absent, and never creates tags.
     */
    public static void reset(Player player) {
        CompoundTag data = player.getPersistentData();
        if (data.m_128425_("PlayerPersisted", 10)) {
            CompoundTag persisted = data.m_128469_("PlayerPersisted");
            persisted.m_128473_(ROOT);
        }
    }
}
