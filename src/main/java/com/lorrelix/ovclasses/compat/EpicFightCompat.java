package com.lorrelix.ovclasses.compat;

import com.lorrelix.ovclasses.ClassData;
import com.lorrelix.ovclasses.ClassType;
import com.lorrelix.ovclasses.OVClasses;

import java.lang.reflect.Method;

import javax.annotation.Nullable;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.GameRules;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.fml.ModList;

/**
 * Keeps HEROES out of Epic Fight's combat mode.
 *
 * <p>Epic Fight is a modal system - a player is either in vanilla mode or Epic
 * Fight combat mode. Two pieces work together:
 * <ol>
 *   <li>{@link #enforceModeLock} flips Epic Fight's gamerule
 *       {@code canSwitchPlayerMode} to {@code false}, so players cannot toggle
 *       the mode themselves.</li>
 *   <li>{@link #register} cancels {@code BattleModeSustainableEvent} for any
 *       Hero or player holding a Palladium superpower.</li>
 * </ol>
 * {@link #forceMode} sets a player's mode directly through the
 * {@code /epicfight mode} command. Everything touching Epic Fight's classes is
 * reflective, so a missing or renamed internal breaks this integration, never
 * the boot.
 */
public final class EpicFightCompat {

    public static final String MOD_ID = "epicfight";

    private static final String EVENT_CLASS = "yesman.epicfight.api.forgeevent.BattleModeSustainableEvent";

    private static boolean registered;
    @Nullable private static Method getPlayerPatch;
    @Nullable private static Method getOriginal;

    private EpicFightCompat() {}

    public static boolean isLoaded() {
        return ModList.get() != null && ModList.get().isLoaded(MOD_ID);
    }

    /**
     * Attach the combat-mode veto listener once. Purely reflective; does nothing
     * when Epic Fight is absent.
     */
    public static synchronized void register() {
        if (registered) {
            return;
        }
        // The flag is set before the load check and before the try, so a failed or skipped attach
        // is never retried on a later call.
        registered = true;
        if (!isLoaded()) {
            return;
        }

        try {
            @SuppressWarnings("unchecked")
            Class<Event> eventClass = (Class<Event>) Class.forName(EVENT_CLASS);
            getPlayerPatch = eventClass.getMethod("getPlayerPatch");
            // Resolved once here and shared by every event; playerOf returns null while it is
            // unset, so events before a successful attach are ignored.
            getPlayerPatch.setAccessible(true);
            // Registered by raw Class so no Epic Fight type is named at compile time; a failure
            // here lands in the catch and boot continues.
            MinecraftForge.EVENT_BUS.addListener(EventPriority.NORMAL, false, eventClass,
                    EpicFightCompat::onBattleModeSustainable);
            OVClasses.LOGGER.info("[ovclasses] Epic Fight combat-mode veto attached");
        } catch (Throwable t) {
            OVClasses.LOGGER.warn("[ovclasses] could not attach the Epic Fight combat-mode veto; "
                    + "Heroes will stay in Epic Fight mode", t);
        }
    }

    /**
     * Veto {@code BattleModeSustainableEvent} on the server for a Hero or a
     * player holding any Palladium superpower.
     */
    private static void onBattleModeSustainable(Event event) {
        Player player = playerOf(event);
        // Only the server side vetoes; a client-side level returns early, as does an event whose
        // player cannot be read.
        if (player == null || player.m_9236_().m_5776_()) {
            return;
        }
        // Either condition alone cancels the event, so a non-Hero holding a Palladium superpower
        // is also kept out of combat mode.
        if (ClassData.getClass(player) == ClassType.HERO || PalladiumCompat.hasAnySuperpower(player)) {
            event.setCanceled(true);
        }
    }

    @Nullable
    private static Player playerOf(Event event) {
        if (getPlayerPatch == null) {
            return null;
        }
        try {
            Object patch = getPlayerPatch.invoke(event);
            if (patch == null) {
                return null;
            }
            // Looked up lazily from the first patch's runtime class and then reused for every
            // later patch.
            if (getOriginal == null) {
                getOriginal = patch.getClass().getMethod("getOriginal");
                getOriginal.setAccessible(true);
            }
            Object original = getOriginal.invoke(patch);
            // A non-Player original yields null, and the event is left alone.
            return original instanceof Player p ? p : null;
        } catch (Throwable t) {
            OVClasses.LOGGER.debug("[ovclasses] could not read the player off an Epic Fight event", t);
            // Any reflective failure is swallowed at debug level so a bad event never reaches the
            // event bus as an exception.
            return null;
        }
    }

    /**
     * Put a player into Epic Fight mode ({@code epicFight} true) or vanilla mode
     * via the {@code /epicfight mode} command. No-ops when Epic Fight is absent.
     */
    public static void forceMode(ServerPlayer player, boolean epicFight) {
        if (player == null || !isLoaded()) {
            return;
        }
        // Builds, for example, "epicfight mode vanilla Steve" from the player's profile name.
        Cmd.run(player, "epicfight mode " + (epicFight ? "epicfight" : "vanilla") + " " + player.m_36316_().getName());
    }

    /**
     * Sync a player to what their class permits: vanilla mode for a Hero,
     * Epic Fight mode for any other class.
     */
    public static void syncMode(ServerPlayer player, @Nullable ClassType type) {
        // A null type is not HERO, so an unclassed player is put into Epic Fight mode.
        forceMode(player, type != ClassType.HERO);
    }

    /**
     * Flip Epic Fight's {@code canSwitchPlayerMode} gamerule to {@code false}
     * so combat mode is decided by the class, not by the player. Skipped when
     * the rule is already readable as {@code false}.
     */
    public static void enforceModeLock(MinecraftServer server) {
        if (server == null || !isLoaded()) {
            return;
        }
        try {
            // The rule is only rewritten when it reads true; a readable false returns with no
            // command and no log line.
            if (!server.m_129900_().m_46207_(modeSwitchKey())) {
                return;
            }
        } catch (Throwable ignored) {
            // Rule not readable - set it anyway, it is a harmless write.
        }
        // Reached both when the rule reads true and when reading it threw.
        Cmd.runAsServer(server, "gamerule canSwitchPlayerMode false");
        OVClasses.LOGGER.info("[ovclasses] canSwitchPlayerMode set false \u2014 the class decides combat mode");
    }

    /**
     * The {@code canSwitchPlayerMode} key, captured by walking the game-rule
     * registry rather than naming Epic Fight's classes; throws if it is not
     * registered.
     */
    private static GameRules.Key<GameRules.BooleanValue> modeSwitchKey() {
        // One-element array so the anonymous visitor can hand its match back out.
        final Object[] found = new Object[1];
        GameRules.m_46164_(new GameRules.GameRuleTypeVisitor() {
            @SuppressWarnings("unchecked")
            @Override
            public <T extends GameRules.Value<T>> void m_6889_(GameRules.Key<T> key, GameRules.Type<T> type) {
                // Matched by the name string alone; if several keys share it, the last one visited
                // wins.
                if ("canSwitchPlayerMode".equals(key.m_46328_())) {
                    found[0] = key;
                }
            }
        });
        if (found[0] == null) {
            throw new IllegalStateException("canSwitchPlayerMode is not registered");
        }
        // Unchecked cast: the match is by name only, so a rule of another value type under this
        // name would fail where the key is used, not here.
        return (GameRules.Key<GameRules.BooleanValue>) found[0];
    }
}
