/*
 * Boots a dedicated server with every mod once for the class and captures everything written to
 * standard error during boot. The tests then search that text for the mod's startup lines. The old
 * System.err is put back in a finally block even if boot throws. The tests then check packet
 * registration, the status command, that client-only code stays out, and what server start writes
 * to world data.
 */
package com.lorrelix.ovclasses;

import static org.junit.jupiter.api.Assertions.assertDoesNotThrow;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lorrelix.ovclasses.net.OVNetwork;

import cursedfate.network.CursedfateModVariables;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Path;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.server.ServerStartedEvent;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.network.NetworkDirection;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import yesman.epicfight.main.EpicFightMod;

/** Loading and server start, on a dedicated server with every mod. */
class LoadingTest {
    /**
     * Static, so the directory exists before the BeforeAll boot uses it.
     */
    @TempDir
    static Path dir;
    static String log;

    @BeforeAll
    static void boot() {
        PrintStream err = System.err;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Swapped only around the boot, so later test output still reaches the real stream.
        System.setErr(new PrintStream(out, true));
        try {
            Game.boot(Dist.DEDICATED_SERVER, dir);
        } finally {
            System.setErr(err);
        }
        log = out.toString();
    }

    @Test
    void bootLoadsTheModItsPacketsCommandAndSubscribers() {
        // Passing log as the message makes a failing assert print the whole boot output.
        assertTrue(log.contains("[ovclasses] ready"), log);
        assertTrue(log.contains("SoloCraft attribute writers detached (3)"), log);
        assertTrue(log.contains("Epic Fight combat-mode veto attached"), log);
        assertTrue(ModList.get().isLoaded(OVClasses.MODID));

        // The five packets hold ids 0..4, so another registration at id 4 is refused.
        assertThrows(IllegalStateException.class, () -> OVNetwork.CHANNEL
                .messageBuilder(String.class, 4, NetworkDirection.PLAY_TO_CLIENT).add());
        ServerPlayer steve = Game.server.join("Steve");
        // toPlayer rejects a ChooseClass packet with IllegalArgumentException.
        assertThrows(IllegalArgumentException.class, () -> OVNetwork.toPlayer(steve, new OVNetwork.ChooseClass("hero")));

        // A fresh player with no class reports "no class [unset]".
        Game.server.m_129892_().m_230957_(steve.m_20203_(), "/ovclass status");
        assertEquals("Steve: no class [unset]", Game.lastChat(steve));

        // ClientEvents is CLIENT only: a client tick on a dedicated server reaches no client code.
        assertDoesNotThrow(() -> MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.END)));
    }

    @Test
    void serverStartSetsTheDamageMultiplierAndLocksTheModeOnce() {
        // After boot the world's DamageMultiplier is 1.0, written with exactly one sync, and
        // CAN_SWITCH_PLAYER_MODE reads false.
        CursedfateModVariables.MapVariables world = CursedfateModVariables.MapVariables.get(Game.server.m_129783_());
        assertEquals(1.0, world.DamageMultiplier);
        assertEquals(1, world.syncs);
        assertFalse(Game.server.m_129900_().m_46207_(EpicFightMod.CAN_SWITCH_PLAYER_MODE));

        // Posting ServerStartedEvent a second time leaves syncs at 1, so the start-up write is not
        // repeated.
        MinecraftForge.EVENT_BUS.post(new ServerStartedEvent(Game.server));
        assertEquals(1, world.syncs);
    }
}
