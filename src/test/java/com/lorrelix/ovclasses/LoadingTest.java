package com.lorrelix.ovclasses;

import static org.junit.jupiter.api.Assertions.assertDoesNotThrow;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lorrelix.ovclasses.net.OVNetwork;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Path;

import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.network.NetworkDirection;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** J1: booting the game loads the mod, its packets, its command and its subscribers. */
class LoadingTest {
    @TempDir
    static Path dir;

    @Test
    void bootLoadsTheModOnADedicatedServer() {
        PrintStream err = System.err;
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        System.setErr(new PrintStream(log, true));
        try {
            Game.boot(Dist.DEDICATED_SERVER, dir);
        } finally {
            System.setErr(err);
        }
        assertTrue(log.toString().contains("[ovclasses] ready"), log.toString());
        assertTrue(ModList.get().isLoaded(OVClasses.MODID));

        // The five packets hold ids 0..4, so the next registration at id 4 is refused.
        assertThrows(IllegalStateException.class, () -> OVNetwork.CHANNEL
                .messageBuilder(String.class, 4, NetworkDirection.PLAY_TO_CLIENT).add());
        // ChooseClass goes to the server only.
        ServerPlayer steve = Game.server.join("Steve");
        assertThrows(IllegalArgumentException.class, () -> OVNetwork.toPlayer(steve, new OVNetwork.ChooseClass("hero")));

        // /ovclass is registered: the bare status answers with the player's line.
        Game.server.m_129892_().m_230957_(steve.m_20203_(), "/ovclass status");
        assertEquals("Steve: no class [unset]", steve.chatLines().get(steve.chatLines().size() - 1));

        // ClientEvents is CLIENT only: a client tick on a dedicated server reaches no client code.
        assertDoesNotThrow(() -> MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.END)));
    }
}
