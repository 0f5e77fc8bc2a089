/*
 * Follows new and returning players through the join delay into the selection room on a dedicated
 * server. The first test records where and how a player stood before the move, then checks the
 * platform's shape, the spawn point, the held player's state and the last two packets sent. The
 * second test shows that a DONE player is never moved, and that a player who leaves mid-flow gets
 * the hold and the stage's screen back after rejoining.
 */
package com.lorrelix.ovclasses;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lorrelix.ovclasses.net.OVNetwork;
import com.lorrelix.ovclasses.server.SelectionManager;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import org.junit.jupiter.api.Test;

/** A new player is taken into the selection room 20 ticks after joining. */
class SelectionStartTest extends DedicatedServerTest {

    @Test
    void newPlayerIsHeldInTheRoomTwentyTicksAfterJoining() throws Exception {
        ServerPlayer steve = Game.server.join("Steve");
        // Hurt and hungry before the move, so the later 20s show both were restored.
        steve.m_21153_(5);
        steve.m_36324_().m_38705_(3);
        // Still in the overworld after 19 ticks. The move happens on tick 20.
        Game.tick(19);
        assertEquals(Level.OVERWORLD, steve.m_9236_().m_46472_());
        Game.tick(1);

        assertEquals(ClassData.Stage.AWAITING_CHOICE, ClassData.getStage(steve));
        // The origin is stored as a dimension id, a block position and a game mode name.
        assertEquals("minecraft:overworld", ClassData.getOriginDim(steve));
        assertEquals(new BlockPos(0, 64, 0), ClassData.getOriginPos(steve));
        assertEquals("survival", ClassData.getOriginGameMode(steve));
        ServerLevel room = Game.server.m_129880_(SelectionManager.SELECTION_LEVEL);
        // A 9×9 scan at y 99: only cells with |x| and |z| at most 3 hold f_50375_, so the platform
        // is 7×7 and the outer ring is empty.
        for (int x = -4; x <= 4; x++) {
            for (int z = -4; z <= 4; z++) {
                boolean inside = Math.abs(x) <= 3 && Math.abs(z) <= 3;
                assertEquals(inside, room.m_8055_(new BlockPos(x, 99, z)).m_60713_(Blocks.f_50375_), x + "," + z);
            }
        }
        assertEquals(room, steve.m_9236_());
        // Centred on the platform, one block above it.
        assertEquals(List.of(0.5, 100.0, 0.5), List.of(steve.m_20185_(), steve.m_20186_(), steve.m_20189_()));
        assertEquals(GameType.ADVENTURE, steve.f_8941_.m_9290_());
        assertTrue(steve.isInvulnerable());
        assertEquals(20f, steve.m_21223_());
        assertEquals(20, steve.m_36324_().getFoodLevel());

        // The last two packets, in order: a sync with an empty classId and stage AWAITING_CHOICE,
        // then OpenSelect.
        List<Object> sent = steve.outbox.subList(steve.outbox.size() - 2, steve.outbox.size());
        assertEquals("", Game.field(sent.get(0), "classId"));
        assertEquals("AWAITING_CHOICE", Game.field(sent.get(0), "stage"));
        assertInstanceOf(OVNetwork.OpenSelect.class, sent.get(1));
    }

    @Test
    void doneStaysPutAndARejoinMidFlowGetsTheHoldBack() {
        ServerPlayer alex = Game.server.join("Alex");
        // Set to DONE straight after joining: after 25 ticks Alex is still in the overworld and
        // not invulnerable.
        ClassData.setStage(alex, ClassData.Stage.DONE);
        Game.tick(25);
        assertEquals(Level.OVERWORLD, alex.m_9236_().m_46472_());
        assertFalse(alex.isInvulnerable());

        ServerPlayer kai = Game.server.join("Kai");
        Game.tick(20);
        ClassData.setStage(kai, ClassData.Stage.IN_DBR_CREATION);
        Game.server.leave(kai);
        // While offline, Kai is put back to SURVIVAL and made vulnerable, so the hold has to be
        // applied again.
        kai.m_143403_(GameType.SURVIVAL);
        kai.m_20331_(false);
        // join hands back the same ServerPlayer instance, so the existing references and outbox
        // stay valid.
        assertEquals(kai, Game.server.join("Kai"));
        int before = kai.outbox.size();
        // Twenty ticks after rejoin the hold is back, and a new OpenDbrCreation matches the saved
        // stage instead of OpenSelect.
        Game.tick(20);
        assertEquals(GameType.ADVENTURE, kai.f_8941_.m_9290_());
        assertTrue(kai.isInvulnerable());
        assertInstanceOf(OVNetwork.OpenDbrCreation.class, kai.outbox.get(kai.outbox.size() - 1));
        assertTrue(kai.outbox.size() > before);
    }
}
