package com.lorrelix.ovclasses.server;

import com.lorrelix.ovclasses.ClassData;
import com.lorrelix.ovclasses.ClassType;
import com.lorrelix.ovclasses.OVClasses;
import com.lorrelix.ovclasses.compat.CursedFateCompat;
import com.lorrelix.ovclasses.compat.DbrCompat;
import com.lorrelix.ovclasses.compat.EpicFightCompat;
import com.lorrelix.ovclasses.compat.PalladiumCompat;
import com.lorrelix.ovclasses.compat.SoloLevelingCompat;
import com.lorrelix.ovclasses.net.OVNetwork;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;

/**
 * The selection room and the class-assignment flow — entirely server side.
 *
 * <p>A player in selection is moved onto a platform in our own dimension
 * ({@link #SELECTION_LEVEL}), held there in adventure mode and invulnerable,
 * and handed a class-selection screen. Each class then runs its framework's
 * own creation step before the player is returned to the world.
 */
public final class SelectionManager {

    /** The dimension that hosts the selection room. */
    public static final ResourceKey<Level> SELECTION_LEVEL = ResourceKey.m_135785_(
            Registries.f_256858_, new ResourceLocation("ovclasses", "selection_void")
    );

    /** The platform sits at the origin of the void: 7x7 at y=99, the player standing at y=100. */
    private static final int ROOM_X = 0;
    /**
     * The player stands at y=100, so the platform is laid at y=99 (ROOM_Y - 1).
     */
    private static final int ROOM_Y = 100;
    private static final int ROOM_Z = 0;
    /**
     * A radius of 3 gives a 7x7 platform, x and z running from -3 to 3.
     */
    private static final int PLATFORM_RADIUS = 3;

    /** Ticks to wait after an action before a framework's state can be trusted as final. */
    private static final int GRACE_TICKS = 20;
    /** The shorter grace between reopenings of the technique picker. */
    private static final int REOPEN_GRACE_TICKS = 10;
    /**
     * Squared distance from the anchor beyond which a player in the technique-choice step
     * is pulled back to it.
     */
    private static final double       MAX_DRIFT_SQR     = 16.0D; // 4 blocks squared

    private SelectionManager() {
    }

    /** Starts class selection: moves the player into the selection room and opens the selection screen. */
    public static void beginSelection(ServerPlayer player) {
        // With no server there is nothing to teleport into, so selection is neither started nor
        // marked done.
        final MinecraftServer server = player.m_20194_();
        if (server == null) {
            return;
        }
        // Without the selection dimension there is no room; skip selection entirely.
        final ServerLevel room = server.m_129880_(SELECTION_LEVEL);
        if (room == null) {
            OVClasses.LOGGER.error("[ovclasses] dimension {} is not registered; skipping selection",
                    SELECTION_LEVEL.m_135782_());
            // Marking DONE keeps the tick lock from pulling the player toward a room that does not
            // exist.
            ClassData.setStage(player, ClassData.Stage.DONE);
            return;
        }

        // Remember exactly where the player was and their game mode, so both can be restored.
        ClassData.setOrigin(player, player.m_9236_().m_46472_().m_135782_().toString(),
                player.m_20183_());
        // The game mode is saved before holdInPlace switches it to adventure, otherwise
        // releaseHold would restore adventure.
        ClassData.setOriginGameMode(player, player.f_8941_.m_9290_().m_46405_());

        // The stage is set before the teleport so that the tick lock and a ChooseClass packet both
        // already see AWAITING_CHOICE.
        ClassData.setStage(player, ClassData.Stage.AWAITING_CHOICE);
        // The platform is rebuilt every time, so blocks broken or replaced since the last visit
        // are restored.
        buildPlatform(room);
        holdInPlace(player);
        // The +0.5 offsets centre the player on block (0, 0) rather than its corner.
        player.m_8999_(room, ROOM_X + 0.5D, ROOM_Y, ROOM_Z + 0.5D, 0.0F, 0.0F);

        // Start selection at full health and a full food bar.
        player.m_21153_(player.m_21233_());
        // 20 is a full food bar.
        player.m_36324_().m_38705_(20);

        // Sync comes before the open packet so the client knows its stage when the screen appears.
        OVNetwork.syncTo(player);
        OVNetwork.toPlayer(player, new OVNetwork.OpenSelect());
    }

    /** Lays the square platform under the room's standing point, replacing any block that isn't part of it. */
    private static void buildPlatform(ServerLevel room) {
        for (int x = -PLATFORM_RADIUS; x <= PLATFORM_RADIUS; x++) {
            for (int z = -PLATFORM_RADIUS; z <= PLATFORM_RADIUS; z++) {
                final BlockPos pos = new BlockPos(ROOM_X + x, ROOM_Y - 1, ROOM_Z + z);
                if (!room.m_8055_(pos).m_60713_(Blocks.f_50375_)) {
                    room.m_46597_(pos, Blocks.f_50375_.m_49966_());
                }
            }
        }
    }

    /**
     * Applies a confirmed class choice: records it, baselines whatever the framework
     * needs, and starts that framework's own creation step.
     */
    public static void applyChoice(ServerPlayer player, ClassType type) {
        // The class is recorded before the framework step, because finish and pollCompletion read
        // it back.
        ClassData.setClass(player, type);
        Suppression.applyFor(player, type);

        switch (type.system()) {
            case DBR -> {
                // Clear the ki-user flag; the creation step is complete once it is set again.
                DbrCompat.clearKiUserRaw(player);
                // Leaving AWAITING_CHOICE here is also what makes further ChooseClass packets a
                // no-op.
                ClassData.setStage(player, ClassData.Stage.IN_DBR_CREATION);
                // The screen itself only exists on the client. Give the OPEN packet a beat to
                // land before the first recheck begins.
                armGrace(player, GRACE_TICKS);
                OVNetwork.syncTo(player);
                OVNetwork.toPlayer(player, new OVNetwork.OpenDbrCreation());

                tell(player, type, "Design your character, then press Done.");
            }
            case SOLO_LEVELING -> {
                SoloLevelingCompat.enableFor(player, type.slrClassId());
                tell(player, type, "The System has acknowledged you.");
                finish(player);
            }
            case CURSED_FATE -> {
                ClassData.setStage(player, ClassData.Stage.IN_TECH_CHOICE);
                CursedFateCompat.armTechniqueChoice(player);

                // The technique is chosen back in the world: return the player there and
                // anchor them at that spot until the choice is made.
                returnToWorld(player);
                anchorHere(player);

                // Give the client a beat before the picker is (re)opened by the selection lock.
                armGrace(player, GRACE_TICKS);
                OVNetwork.syncTo(player);
                tell(player, type, "Choose your innate cursed technique.");
            }
            case PALLADIUM -> {
                PalladiumCompat.clearUnworthy(player);

                tell(player, type, "You are human. Somewhere out there is a watch — go and build it.");
                finish(player);
            }
            // Any other system records the class but leaves the stage unchanged.
            default -> {
            }
        }
    }

    /** Per-player tick: checks for a finished creation step, then enforces the selection lock. */
    public static void tickFlow(ServerPlayer player) {
        // Completion is checked before the lock, so a player who finishes this tick is not pulled
        // back one last time.
        pollCompletion(player);
        enforceSelectionLock(player);
    }

    /** Finishes selection once the current framework's creation step reports it is done. */
    private static void pollCompletion(ServerPlayer player) {
        // Inside the grace window a framework's state can still be stale, so nothing is finished
        // yet.
        if (!graceElapsed(player)) {
            return;
        }
        switch (ClassData.getStage(player)) {
            case IN_DBR_CREATION -> {
                if (DbrCompat.isKiUser(player)) {
                    final ClassType type = ClassData.getClass(player);
                    if (type != null) {
                        // Attributes are clamped only when a class is recorded; finish runs either
                        // way.
                        DbrCompat.clampAttributes(player, type);
                    }
                    finish(player);
                }
            }
            case IN_TECH_CHOICE -> {
                if (CursedFateCompat.hasChosenTechnique(player)) {
                    finish(player);
                }
            }
            default -> {
            }
        }
    }

    /**
     * Room-bound stages keep the player in the selection room; the technique-choice step
     * keeps them at their anchor and reopens the picker whenever it is closed.
     */
    private static void enforceSelectionLock(ServerPlayer player) {
        final ClassData.Stage stage = ClassData.getStage(player);
        // Room-bound stages are checked first, so the technique-choice step only applies outside
        // them.
        if (stage.isRoomBound()) {
            keepInRoom(player);
        } else if (stage == ClassData.Stage.IN_TECH_CHOICE) {
            keepAtAnchor(player);
            if (graceElapsed(player) && !CursedFateCompat.isPickerOpen(player)) {
                CursedFateCompat.openTechniqueChooser(player);
                // Re-arm on reopen too: a client that keeps closing the screen gets at most
                // one open per grace window, not one on every tick.
                armGrace(player, REOPEN_GRACE_TICKS);
            }
        }
    }

    /**
     * Keeps a player in the technique-choice step near their recorded anchor, pulling
     * them back when they change level or drift too far.
     */
    private static void keepAtAnchor(ServerPlayer player) {
        MinecraftServer server = player.m_20194_();
        if (server == null) {
            return;
        }
        if (!ClassData.hasAnchor(player)) {
            // No anchor recorded yet: take the current spot rather than leaving drift unchecked.
            anchorHere(player);
            return;
        }
        ServerLevel level = resolveLevel(server, ClassData.getAnchorDim(player));
        if (level == null) {
            // An anchor whose dimension no longer resolves turns off the drift check rather than
            // teleporting anywhere.
            return;
        }
        double x = ClassData.getAnchorX(player);
        double y = ClassData.getAnchorY(player);
        double z = ClassData.getAnchorZ(player);
        boolean wrongLevel = !player.m_9236_().m_46472_().equals(level.m_46472_());
        // Drift is measured squared: more than 4 blocks from the anchor (16 squared) pulls the
        // player back, keeping their facing.
        if (wrongLevel || player.m_20275_(x, y, z) > MAX_DRIFT_SQR) {
            player.m_8999_(level, x, y, z, player.m_146908_(), player.m_146909_());
        }
    }

    /** Records where the player is now standing as their anchor. */
    private static void anchorHere(ServerPlayer player) {
        ClassData.setAnchor(player, player.m_9236_().m_46472_().m_135782_().toString(),
                player.m_20185_(), player.m_20186_(), player.m_20189_());
    }

    /** Pulls a player who has left the selection dimension back onto the platform. */
    private static void keepInRoom(ServerPlayer player) {
        final MinecraftServer server = player.m_20194_();
        if (server == null) {
            return;
        }
        if (player.m_9236_().m_46472_().equals(SELECTION_LEVEL)) {
            return;
        }
        final ServerLevel room = server.m_129880_(SELECTION_LEVEL);
        if (room == null) {
            return;
        }
        // The platform is rebuilt before every pull-back so the player never lands over empty
        // void.
        buildPlatform(room);
        player.m_8999_(room, ROOM_X + 0.5D, ROOM_Y, ROOM_Z + 0.5D, 0.0F, 0.0F);
    }

    /**
     * Arms the grace window. What OVClasses waits on happens on the client, so the very
     * next server tick can still see state that is about to change; polling waits until
     * the window has passed.
     */
    private static void armGrace(ServerPlayer player, int graceTicks) {
        final MinecraftServer server = player.m_20194_();
        if (server == null) {
            return;
        }
        // The deadline uses overworld game time, so a 20-tick grace armed at time 1000 allows
        // polling from about 1020, whichever dimension the player is in.
        ClassData.setPollAfter(player, server.m_129783_().m_46467_() + graceTicks);
    }

    /** True once the grace window has elapsed and state can be trusted as final. */
    private static boolean graceElapsed(ServerPlayer player) {
        final MinecraftServer server = player.m_20194_();
        if (server == null) {
            return false;
        }
        // With no server this returns false, which blocks both polling and reopening.
        return ClassData.pollAllowed(player, server.m_129783_().m_46467_());
    }

    /** Reopens the screen for whichever selection step the player is on. */
    public static void reopenCurrentStep(ServerPlayer player) {
        switch (ClassData.getStage(player)) {
            // The DBR screen reopens without any grace gate; only the technique picker is
            // throttled.
            case IN_DBR_CREATION -> OVNetwork.toPlayer(player, new OVNetwork.OpenDbrCreation());
            case IN_TECH_CHOICE -> {
                // Gate on the grace window, so a request that races a just-closed picker
                // doesn't open it again straight away.
                if (!graceElapsed(player)) {
                    return;
                }
                CursedFateCompat.openTechniqueChooser(player);
                armGrace(player, REOPEN_GRACE_TICKS);
            }
            case AWAITING_CHOICE -> OVNetwork.toPlayer(player, new OVNetwork.OpenSelect());
            default -> {
            } // not in an interactive selection step
        }
    }

    /**
     * Returns the player to the origin captured at {@link #beginSelection}, falling back
     * to the overworld spawn when that origin is unset, unresolvable or the selection room.
     */
    private static void returnToWorld(ServerPlayer player) {
        final MinecraftServer server = player.m_20194_();
        if (server == null) {
            return;
        }
        ServerLevel target = resolveOrigin(server, player);
        BlockPos pos = ClassData.getOriginPos(player);
        // A missing position or level sends the player to the overworld spawn instead.
        if (pos == null || target == null) {
            target = server.m_129783_();
            pos = target.m_220360_();
        }
        // Can't "return" into the selection room itself, so use the overworld spawn instead.
        if (target.m_46472_().equals(SELECTION_LEVEL)) {
            target = server.m_129783_();
            pos = target.m_220360_();
        }
        player.m_8999_(target, pos.m_123341_() + 0.5D, pos.m_123342_(), pos.m_123343_() + 0.5D,
                player.m_146908_(), player.m_146909_());
    }

    /**
     * Ends the player's selection: marks it done, returns the player from the room,
     * releases the hold and announces the class.
     */
    public static void finish(ServerPlayer player) {
        final MinecraftServer server = player.m_20194_();
        if (server == null) {
            return;
        }
        // DONE is set first, so the tick lock stops holding the player even if a later step fails.
        ClassData.setStage(player, ClassData.Stage.DONE);
        player.m_6915_();

        // The CURSED_FATE path has already returned the player to the world, so only a player
        // still in the room is moved.
        if (player.m_9236_().m_46472_().equals(SELECTION_LEVEL)) {
            returnToWorld(player);
        }

        releaseHold(player, server);
        ClassData.clearAnchor(player);
        // This runs after the stage is DONE and the class recorded, so the mode is synced for the
        // final class.
        EpicFightCompat.syncMode(player, ClassData.getClass(player));
        OVNetwork.syncTo(player);

        final ClassType type = ClassData.getClass(player);
        if (type != null) {
            player.m_5661_(
              Component.m_237113_("You are now a ")
                  .m_130940_(ChatFormatting.GRAY)
                  .m_7220_(Component.m_237113_(type.displayName())
                      .m_130938_(s -> s.m_178520_(type.accent() & 0xFFFFFF).m_131136_(true)))
                  .m_7220_(Component.m_237113_(".").m_130940_(ChatFormatting.GRAY)),
              false
            );
        }
    }

    /** Puts the player into the selection hold: adventure mode and invulnerability. */
    private static void holdInPlace(ServerPlayer player) {
        if (player.f_8941_.m_9290_() != GameType.ADVENTURE) {
            player.m_143403_(GameType.ADVENTURE);
        }
        player.m_20331_(true);
    }

    /** Reverses {@link #holdInPlace}, restoring the game mode recorded when selection began. */
    private static void releaseHold(final ServerPlayer player, final MinecraftServer server) {
        player.m_20331_(false);
        // Resolves the saved mode id, falling back to the server's default game mode when that id
        // is not recognised.
        player.m_143403_(GameType.m_46402_(ClassData.getOriginGameMode(player), server.m_130008_()));
    }

    /**
     * Re-applies the hold while the player is still in selection, and in the technique-choice
     * step re-anchors them when asked to or when no anchor is recorded.
     */
    public static void reassertHold(final ServerPlayer player, final boolean reanchor) {
        final ClassData.Stage stage = ClassData.getStage(player);
        // UNSET and DONE both mean the player is not in selection, so only active stages get the
        // hold re-applied.
        if (stage != ClassData.Stage.DONE && stage != ClassData.Stage.UNSET) {
            holdInPlace(player);
            // A missing anchor is recorded here too, so keepAtAnchor always has a reference point.
            if (stage == ClassData.Stage.IN_TECH_CHOICE && (reanchor || !ClassData.hasAnchor(player))) {
                anchorHere(player);
            }
        }
    }

    /**
     * Resolves the level the player was in when selection began, by dimension key.
     * Returns null if it's unset or unresolvable, so the caller can fall back.
     */
    @Nullable
    private static ServerLevel resolveOrigin(final MinecraftServer server, final ServerPlayer player) {
        return resolveLevel(server, ClassData.getOriginDim(player));
    }

    /** Resolves a dimension key string (as stored by {@link ClassData}) to a live level. */
    @Nullable
    private static ServerLevel resolveLevel(final MinecraftServer server, @Nullable final String dimension) {
        if (dimension == null || dimension.isEmpty()) {
            return null;
        }
        // Strings that do not parse as a resource location give null, which the caller treats as
        // unresolvable.
        final ResourceLocation id = ResourceLocation.m_135820_(dimension);
        if (id == null) {
            return null;
        }
        return server.m_129880_(ResourceKey.m_135785_(Registries.f_256858_, id));
    }

    /** Class-coloured system chat line. */
    private static void tell(final ServerPlayer player, final ClassType type, final String message) {
        player.m_5661_(
                Component.m_237113_("[" + type.displayName() + "] ")
                        .m_130938_(s -> s.m_178520_(type.accent() & 0xFFFFFF).m_131136_(true))
                        .m_7220_(Component.m_237113_(message).m_130940_(ChatFormatting.GRAY)),
                false
        );
    }
}
