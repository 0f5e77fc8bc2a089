package com.lorrelix.ovclasses.compat;

import com.lorrelix.ovclasses.ClassData;
import com.lorrelix.ovclasses.ClassType;
import com.lorrelix.ovclasses.OVClasses;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.LevelAccessor;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * SoloCraft's attribute update procedures (strength, speed, health) run for every player.
 * {@link #detach} unregisters them from the Forge event bus (resolved by class name via
 * reflection); afterwards this class invokes them each player tick for Hunters only.
 */
@Mod.EventBusSubscriber(modid = "ovclasses")
public final class SoloAttributes {

    private static final String[] PROCEDURES = {
            "net.solocraft.procedures.StrengthUpdateProcedure",
            "net.solocraft.procedures.SpeedUpdateProcedure",
            "net.solocraft.procedures.HealthUpdateProcedure",
    };

    /**
     * wantsLevel records which execute overload was found, so the invoke passes the matching
     * arguments.
     */
    private record Proc(Class<?> owner, Method execute, boolean wantsLevel) {}

    /**
     * Null until the first resolve; after that the resolved list is cached, even when it is empty.
     */
    @Nullable private static List<Proc> procedures;
    private static boolean detached;

    /**
     * Client-side mirror of whether the local player is a Hunter, used by {@link #isHunter} on
     * the client instead of the server-side {@link ClassData} read.
     */
    private static volatile boolean clientHunter;

    private SoloAttributes() {}

    /**
     * Un-register SoloCraft's attribute writers from the Forge event bus. Idempotent.
     */
    public static synchronized void detach() {
        if (detached) return;
        List<Proc> procs = resolve();
        // When none of the procedures resolve, detached stays false, so a later call tries again
        // and the tick path stays off.
        if (procs.isEmpty()) return;
        for (Proc p : procs) {
            try {
                MinecraftForge.EVENT_BUS.unregister(p.owner());
            } catch (Throwable t) {
                OVClasses.LOGGER.warn("[ovclasses] could not unregister {}", p.owner().getName(), t);
            }
        }
        // Set even when some unregister calls failed; those owners may then run twice for Hunters.
        detached = true;
        OVClasses.LOGGER.info("[ovclasses] SoloCraft attribute writers detached ({}); they now run for Hunters only",
                procs.size());
    }

    private static synchronized List<Proc> resolve() {
        if (procedures != null) return procedures;
        List<Proc> out = new ArrayList<>();
        for (String name : PROCEDURES) {
            try {
                Class<?> cls = Class.forName(name);
                Method exec;
                boolean wantsLevel;
                try {
                    // The execute overload that takes a level is tried first, then the entity-only
                    // one.
                    exec = cls.getMethod("execute", LevelAccessor.class, Entity.class);
                    wantsLevel = true;
                } catch (NoSuchMethodException e) {
                    exec = cls.getMethod("execute", Entity.class);
                    wantsLevel = false;
                }
                out.add(new Proc(cls, exec, wantsLevel));
            } catch (Throwable t) {
                OVClasses.LOGGER.debug("[ovclasses] {} not present; skipping", name, t);
            }
        }
        procedures = out;
        return procedures;
    }

    @SubscribeEvent
    public static void onPlayerTick(net.minecraftforge.event.TickEvent.PlayerTickEvent event) {
        // PlayerTickEvent fires on both sides; on the client it fires for every visible player.
        if (event.phase != net.minecraftforge.event.TickEvent.Phase.END) return;
        // While the procedures are still on the bus they already run for everyone, so invoking
        // them here as well would apply them twice.
        if (!detached) return;
        Player player = event.player;
        if (player == null) return;
        if (isHunter(player)) applyTo(player);
    }

    /** Server: authoritative {@link ClassData} read. Client: the mirrored {@link #clientHunter} flag, local player only. */
    private static boolean isHunter(Player player) {
        // ClassData is read on the server only; on the client the flag pushed through
        // setClientHunter is used instead. It is the local player's, so other players are skipped.
        return player.m_9236_().m_5776_()
                ? clientHunter && player instanceof net.minecraft.client.player.LocalPlayer
                : ClassData.getClass(player) == ClassType.HUNTER;
    }

    private static void applyTo(Player player) {
        for (Proc p : resolve()) {
            try {
                // The methods are static, so the receiver is null; failures are logged at debug
                // level because this runs every tick.
                if (p.wantsLevel()) p.execute().invoke(null, player.m_9236_(), player);
                else p.execute().invoke(null, player);
            } catch (Throwable t) {
                OVClasses.LOGGER.debug("[ovclasses] {} failed", p.owner().getName(), t);
            }
        }
    }

    /**
     * Server-side one-shot that runs the SoloCraft attribute writers once for a single player,
     * for a player who is no longer a Hunter and so is skipped by the per-tick path. No-op when
     * the writers are still attached or on the client.
     */
    public static void normaliseFormerHunter(Player player) {
        // Without the detach, SoloCraft's own handlers already run for this player.
        if (!detached || player == null || player.m_9236_().m_5776_()) return;
        applyTo(player);
    }

    /** Client-side: mirror this local player's Hunter state for {@link #isHunter}. */
    public static void setClientHunter(boolean hunter) {
        clientHunter = hunter;
    }
}
