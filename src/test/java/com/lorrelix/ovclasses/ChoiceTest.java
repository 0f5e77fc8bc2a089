/*
 * Drives the class choice on a dedicated server. A player who joined and waited 20 ticks sends a
 * ChooseClass packet, and the tests check what each class does before the player is released.
 * Warrior waits in a creation stage, Sorcerer waits in a technique menu held near an anchor, and
 * Hunter and Hero finish at once. assertReturned is the shared check for the finished state that
 * every path must reach. One server is shared by all methods, so each test uses its own player
 * names.
 */
package com.lorrelix.ovclasses;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lorrelix.ovclasses.compat.DbrCompat;
import com.lorrelix.ovclasses.compat.SoloLevelingCompat;
import com.lorrelix.ovclasses.net.OVNetwork;
import com.lorrelix.ovclasses.server.SelectionManager;

import cursedfate.network.CursedfateModVariables;
import java.util.List;
import net.lilchief.cursedfatechoosetech.world.inventory.TechListMenu;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;
import net.solocraft.network.SololevelingModVariables;
import org.junit.jupiter.api.Test;
import yesman.epicfight.main.EpicFightMod;

/** A ChooseClass packet runs the class's own step, then returns the player to the world. */
class ChoiceTest extends DedicatedServerTest {

    /**
     * Checks the state after return: stage DONE, overworld at 0.5, 64, 0.5, survival, vulnerable,
     * no anchor, the two menu fields holding the same object, and the expected mode. The last
     * packet sent must be the sync carrying the class id and "DONE".
     */
    private static void assertReturned(ServerPlayer p, ClassType type, String mode) throws Exception {
        assertEquals(ClassData.Stage.DONE, ClassData.getStage(p));
        assertEquals(Level.OVERWORLD, p.m_9236_().m_46472_());
        assertEquals(List.of(0.5, 64.0, 0.5), List.of(p.m_20185_(), p.m_20186_(), p.m_20189_()));
        assertEquals(GameType.SURVIVAL, p.f_8941_.m_9290_());
        assertFalse(p.isInvulnerable());
        assertFalse(ClassData.hasAnchor(p));
        assertSame(p.f_36095_, p.f_36096_);
        assertEquals(mode, EpicFightMod.modeOf(p));
        Object sync = p.outbox.get(p.outbox.size() - 1);
        assertEquals(List.of(type.id(), "DONE"), List.of(Game.field(sync, "classId"), Game.field(sync, "stage")));
        MutableComponent line = (MutableComponent) p.chat.get(p.chat.size() - 1);
        assertEquals("You are now a " + type.displayName() + ".", line.getString());
        // The colour is compared without its top byte; an accent of 0xFF123456 would be expected
        // as 0x123456.
        assertEquals(type.accent() & 0xFFFFFF, line.getSiblings().get(0).getStyle().color());
    }

    /**
     * The ki flag is set first so that the test can see the Warrior choice clear it.
     */
    @Test
    void warriorDesignsADbrCharacterInTheRoomThenReturns() throws Exception {
        ServerPlayer p = Game.waiting("Wren");
        p.getPersistentData().m_128379_(DbrCompat.KEY_IS_KI_USER, true);
        Game.choose(p, "warrior");
        assertEquals(ClassData.Stage.IN_DBR_CREATION, ClassData.getStage(p));
        assertFalse(DbrCompat.isKiUser(p));
        assertInstanceOf(OVNetwork.OpenDbrCreation.class, p.outbox.get(p.outbox.size() - 1));
        assertEquals("[Warrior] Design your character, then press Done.", Game.lastChat(p));

        // Setting the flag again after 10 ticks does not finish the stage within the next 10
        // ticks. The player is released only on the 21st tick after the choice.
        Game.tick(10);
        p.getPersistentData().m_128379_(DbrCompat.KEY_IS_KI_USER, true);
        Game.tick(10);
        assertEquals(ClassData.Stage.IN_DBR_CREATION, ClassData.getStage(p));
        assertEquals(SelectionManager.SELECTION_LEVEL, p.m_9236_().m_46472_());
        Game.tick(1);
        assertReturned(p, ClassType.WARRIOR, "epicfight");

        // A stray second packet after the stage moved on, and an unknown class, change nothing.
        Game.choose(p, "hero");
        assertEquals(ClassType.WARRIOR, ClassData.getClass(p));
        ServerPlayer q = Game.waiting("Quin");
        Game.choose(q, "wizard");
        assertEquals(ClassData.Stage.AWAITING_CHOICE, ClassData.getStage(q));
    }

    @Test
    void hunterIsAwakenedSilentlyAndReturns() throws Exception {
        ServerPlayer p = Game.waiting("Hana");
        Game.choose(p, "hunter");
        SololevelingModVariables.PlayerVariables vars = SololevelingModVariables.of(p);
        // Choosing Hunter writes the SoloCraft variables directly: Player and CustomHUD on,
        // Classes 3, Level 1 and rank E.
        assertTrue(vars.Player);
        assertTrue(vars.CustomHUD);
        assertEquals(List.of(3.0, 1.0), List.of(vars.Classes, vars.Level));
        assertEquals("E", vars.ranking);
        var awakened = Game.server.m_129889_().m_136041_(SoloLevelingCompat.ADV_AWAKENED);
        assertTrue(p.m_8960_().m_135996_(awakened).m_8193_());
        // The awakening advancement is granted without any "has made the advancement" line in
        // chat.
        assertTrue(p.chatLines().stream().noneMatch(l -> l.contains("has made the advancement")));
        assertTrue(Game.server.m_129900_().m_46207_(GameRules.f_46153_));
        assertReturned(p, ClassType.HUNTER, "epicfight");
    }

    @Test
    void sorcererPicksATechniqueAnchoredInTheWorld() throws Exception {
        ServerPlayer p = Game.waiting("Sora");
        CursedfateModVariables.PlayerVariables vars = CursedfateModVariables.of(p);
        // A technique is preset so that choosing Sorcerer can be seen to reset both it and the
        // snapshot to "None".
        vars.Technique = "Ratio";
        Game.choose(p, "sorcerer");
        assertEquals(ClassData.Stage.IN_TECH_CHOICE, ClassData.getStage(p));
        assertEquals("None", vars.Technique);
        assertEquals("None", ClassData.getTechSnapshot(p));
        assertEquals(Level.OVERWORLD, p.m_9236_().m_46472_());
        assertTrue(ClassData.hasAnchor(p));

        // The menu first opens on tick 21. After m_6915_ closes it, the menu comes back after
        // exactly 10 more ticks, because it is still absent after 9.
        Game.tick(20);
        assertSame(p.f_36095_, p.f_36096_);
        Game.tick(1);
        assertInstanceOf(TechListMenu.class, p.f_36096_);
        p.m_6915_();
        Game.tick(9);
        assertSame(p.f_36095_, p.f_36096_);
        Game.tick(1);
        assertInstanceOf(TechListMenu.class, p.f_36096_);

        // The anchor lets the player stand 3 blocks away, pulls the player back to x 0.5 from 4.5
        // blocks away, and brings the player back from the selection level to the overworld.
        p.moveTo(p.m_9236_(), 3.5, 64, 0.5, 0, 0);
        Game.tick(1);
        assertEquals(3.5, p.m_20185_());
        p.moveTo(p.m_9236_(), 5.0, 64, 0.5, 0, 0);
        Game.tick(1);
        assertEquals(0.5, p.m_20185_());
        p.moveTo(Game.server.m_129880_(SelectionManager.SELECTION_LEVEL), 0.5, 100, 0.5, 0, 0);
        Game.tick(1);
        assertEquals(Level.OVERWORLD, p.m_9236_().m_46472_());

        ((TechListMenu) p.f_36096_).pick("Limitless");
        // Picking a technique ends IN_TECH_CHOICE within 10 ticks.
        Game.tick(10);
        assertNotSame(ClassData.Stage.IN_TECH_CHOICE, ClassData.getStage(p));
        assertReturned(p, ClassType.SORCERER, "epicfight");
    }

    @Test
    void heroStartsHumanAndReturnsInVanillaMode() throws Exception {
        ServerPlayer p = Game.waiting("Ben");
        // A waiting player carries the tag "AlienEvo.Unworthy". Choosing Hero removes it, and Hero
        // alone returns in "vanilla" mode.
        assertTrue(p.getTags().contains("AlienEvo.Unworthy"));
        Game.choose(p, "hero");
        assertFalse(p.getTags().contains("AlienEvo.Unworthy"));
        assertTrue(p.chatLines().contains("[Hero] You are human. Somewhere out there is a watch — go and build it."));
        assertReturned(p, ClassType.HERO, "vanilla");
    }
}
