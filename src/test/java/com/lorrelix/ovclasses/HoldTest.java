/*
 * Drives a dedicated server through the held stage and the first ticks after login, death and
 * respawn, and checks what the mod refuses, restores or rewrites. The items from boot are looked
 * up once and shared by every test. The epicfight helper lets a test ask for a mode change and
 * then read whether it stuck. Each test makes its own players by name and reads results from their
 * items, the levels, the outbox and chat, so the asserts depend on the order of ticks and
 * deliveries within the test.
 */
package com.lorrelix.ovclasses;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lorrelix.ovclasses.compat.PalladiumCompat;
import com.lorrelix.ovclasses.net.OVNetwork;
import com.lorrelix.ovclasses.server.SelectionManager;

import java.util.List;
import net.lilchief.cursedfatechoosetech.world.inventory.TechListMenu;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Blocks;
import net.minecraftforge.registries.ForgeRegistries;
import net.solocraft.network.SololevelingModVariables;
import net.solocraft.procedures.StrengthUpdateProcedure;
import net.threetag.palladium.power.SuperpowerUtil;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import yesman.epicfight.main.EpicFightMod;

/** The hold, respawn, the Omnitrix, Epic Fight and SoloCraft's writers, server side. */
class HoldTest extends DedicatedServerTest {
    static Item core;
    static Item stone;

    @BeforeAll
    static void boot() {
        // Runs once, before any test, so every test compares against the same Item instances,
        // which is why a plain == works in the world item scans below.
        core = ForgeRegistries.ITEMS.getValue(new ResourceLocation("alienevo", "omnitrix_core"));
        stone = ForgeRegistries.ITEMS.getValue(new ResourceLocation("minecraft", "stone"));
    }

    /**
     * Builds "epicfight mode <mode> <name>" and hands it to the server. A caller then reads
     * EpicFightMod.modeOf to see whether the request was let stand or vetoed.
     */
    private static void epicfight(ServerPlayer p, String mode) {
        Game.server.m_129892_().m_230957_(Game.server.m_129893_(), "epicfight mode " + mode + " " + p.m_36316_().getName());
    }

    @Test
    void heldPlayerCanDoNothingAndIsKeptOnARebuiltPlatform() {
        ServerPlayer p = Game.waiting("Hal");
        // Puts a stone in slot 0 so that toss(0) has something it could drop.
        p.m_150109_().m_36054_(new ItemStack(stone, 1));
        BlockPos pos = new BlockPos(1, 99, 1);
        // Each interaction must return false while held. The || chain stops at the first true,
        // which already fails the assert.
        assertFalse(p.rightClickBlock(pos) || p.rightClickItem() || p.leftClickBlock(pos) || p.interact(p)
                || p.attack(p) || p.breakBlock(pos) || p.toss(0));
        ServerLevel room = Game.server.m_129880_(SelectionManager.SELECTION_LEVEL);
        // The platform block at the clicked and broken position is still there.
        assertTrue(room.m_8055_(pos).m_60713_(Blocks.f_50375_));
        // Slot 0 is still filled, so the refused toss dropped nothing.
        assertFalse(p.m_150109_().items.get(0).m_41619_());

        // Removes the platform block and moves the player to another level. One tick later the
        // player is back in the room at the centre, one block above the y 99 platform, and the
        // removed block is rebuilt.
        room.m_46597_(pos, Blocks.AIR.m_49966_());
        p.moveTo(Game.server.m_129783_(), 40, 70, 40, 0, 0);
        Game.tick(1);
        assertEquals(room, p.m_9236_());
        assertEquals(List.of(0.5, 100.0, 0.5), List.of(p.m_20185_(), p.m_20186_(), p.m_20189_()));
        assertTrue(room.m_8055_(pos).m_60713_(Blocks.f_50375_));

        // The reply to RequestReopen is the outbox's last entry and follows the stage: OpenSelect
        // while a choice is awaited, and OpenDbrCreation once the stage is IN_DBR_CREATION.
        OVNetwork.CHANNEL.deliverToServer(p, new OVNetwork.RequestReopen());
        assertInstanceOf(OVNetwork.OpenSelect.class, p.outbox.get(p.outbox.size() - 1));
        ClassData.setStage(p, ClassData.Stage.IN_DBR_CREATION);
        OVNetwork.CHANNEL.deliverToServer(p, new OVNetwork.RequestReopen());
        assertInstanceOf(OVNetwork.OpenDbrCreation.class, p.outbox.get(p.outbox.size() - 1));
    }

    @Test
    void techniquePickerReopensOnRequestOnlyPastItsGraceAndRespawnReanchors() {
        ServerPlayer p = Game.waiting("Toji");
        Game.choose(p, "sorcerer");
        // Straight after the choice, a reopen request changes nothing: f_36096_ is still the
        // player's own f_36095_.
        OVNetwork.CHANNEL.deliverToServer(p, new OVNetwork.RequestReopen());
        assertEquals(p.f_36095_, p.f_36096_);
        // Twenty ticks later the same request opens TechListMenu.
        Game.tick(20);
        OVNetwork.CHANNEL.deliverToServer(p, new OVNetwork.RequestReopen());
        assertInstanceOf(TechListMenu.class, p.f_36096_);

        // Dies at x 30.5. One tick after respawning, the player is at x 30.5 again and in
        // ADVENTURE.
        p.moveTo(p.m_9236_(), 30.5, 64, 30.5, 0, 0);
        p.die();
        p.respawn();
        Game.tick(1);
        assertEquals(30.5, p.m_20185_());
        assertEquals(GameType.ADVENTURE, p.f_8941_.m_9290_());
    }

    @Test
    void unbondedHeroKeepsTheOmnitrixThroughTossDeathAndRelog() {
        // The core is added first, so it sits in slot 0 with the stone after it.
        ServerPlayer ben = Game.done("Ben", ClassType.HERO);
        ben.m_150109_().m_36054_(new ItemStack(core, 1));
        ben.m_150109_().m_36054_(new ItemStack(stone, 1));
        // Tossing the core is refused with a chat line, and slot 0 still holds it.
        assertFalse(ben.toss(0));
        assertEquals("That is part of the Omnitrix. It stays with you until the watch is built.", Game.lastChat(ben));
        assertEquals(core, ben.m_150109_().items.get(0).m_41720_());

        // On death the stone drops into the world but the core does not.
        ben.die();
        assertTrue(ben.m_9236_().items.stream().noneMatch(e -> e.m_32055_().m_41720_() == core));
        assertTrue(ben.m_9236_().items.stream().anyMatch(e -> e.m_32055_().m_41720_() == stone));
        // Fills slots 0 to 35 with full stacks, so nothing is free. After respawn the kept core
        // turns up among the world's items instead.
        for (int i = 0; i < 36; i++) ben.m_150109_().items.set(i, new ItemStack(stone, 64));
        ben.respawn();
        assertTrue(ben.m_9236_().items.stream().anyMatch(e -> e.m_32055_().m_41720_() == core));

        // Gwen dies and logs out before respawning. After rejoining, slot 0 holds the core again.
        ServerPlayer gwen = Game.done("Gwen", ClassType.HERO);
        gwen.m_150109_().m_36054_(new ItemStack(core, 1));
        gwen.die();
        Game.server.leave(gwen);
        Game.server.join("Gwen");
        assertEquals(core, gwen.m_150109_().items.get(0).m_41720_());

        // Bonded, or another class: the parts are tossed normally.
        SuperpowerUtil.addSuperpower(gwen, new ResourceLocation("alienevo", "omnitrix"));
        // With the Omnitrix power added, the same toss is allowed.
        assertTrue(gwen.toss(0));
        ServerPlayer wu = Game.done("Wu", ClassType.WARRIOR);
        wu.m_150109_().m_36054_(new ItemStack(core, 1));
        // grantsPower is true for a core stack and false for stone, yet a Warrior may still toss
        // the core.
        assertTrue(PalladiumCompat.grantsPower(wu.m_150109_().items.get(0)));
        assertFalse(PalladiumCompat.grantsPower(new ItemStack(stone, 1)));
        assertTrue(wu.toss(0));
    }

    @Test
    void epicFightModeFollowsTheClassFiveTicksAfterLoginAndRespawn() {
        // Five ticks after becoming a Warrior the mode is epicfight.
        ServerPlayer ace = Game.done("Ace", ClassType.WARRIOR);
        Game.tick(5);
        assertEquals("epicfight", EpicFightMod.modeOf(ace));
        Game.server.leave(ace);
        // The class changes to HERO while offline. After rejoin the old mode holds for four ticks
        // and turns to vanilla on the fifth.
        ClassData.setClass(ace, ClassType.HERO);
        Game.server.join("Ace");
        Game.tick(4);
        assertEquals("epicfight", EpicFightMod.modeOf(ace));
        Game.tick(1);
        assertEquals("vanilla", EpicFightMod.modeOf(ace));
        // A Hero's request for epicfight is vetoed.
        epicfight(ace, "epicfight");
        assertEquals("vanilla", EpicFightMod.modeOf(ace));

        ServerPlayer wu = Game.done("Kai", ClassType.WARRIOR);
        Game.tick(5);
        // Kai asks for vanilla and then respawns. RESISTANCE 300 is already 110 before any tick
        // runs.
        epicfight(wu, "vanilla");
        wu.getPersistentData().m_128356_("RESISTANCE", 300);
        wu.respawn();
        assertEquals(110, wu.getPersistentData().m_128454_("RESISTANCE"));
        // The requested vanilla holds for four ticks, and the fifth brings back the Warrior's
        // epicfight.
        Game.tick(4);
        assertEquals("vanilla", EpicFightMod.modeOf(wu));
        Game.tick(1);
        assertEquals("epicfight", EpicFightMod.modeOf(wu));
        // With the Omnitrix power, vanilla then epicfight leaves vanilla, so the epicfight request
        // is the one vetoed.
        SuperpowerUtil.addSuperpower(wu, new ResourceLocation("alienevo", "omnitrix"));
        epicfight(wu, "vanilla");
        epicfight(wu, "epicfight");
        assertEquals("vanilla", EpicFightMod.modeOf(wu));
    }

    @Test
    void soloCraftWritersRunForHuntersOnly() {
        ServerPlayer jin = Game.done("Jinwoo", ClassType.HUNTER);
        ServerPlayer wu = Game.done("Wuxi", ClassType.WARRIOR);
        // Both players get the same SoloCraft values, so any gap after one tick comes from the
        // class alone.
        for (ServerPlayer p : List.of(jin, wu)) {
            SololevelingModVariables.of(p).Player = true;
            SololevelingModVariables.of(p).Strength = 20;
        }
        Game.tick(1);
        // The Hunter's attribute reads 21.0 while the Warrior's stays at 1.0.
        assertEquals(21.0, jin.m_21051_(StrengthUpdateProcedure.ATTRIBUTE).m_22135_());
        assertEquals(1.0, wu.m_21051_(StrengthUpdateProcedure.ATTRIBUTE).m_22135_());
    }
}
