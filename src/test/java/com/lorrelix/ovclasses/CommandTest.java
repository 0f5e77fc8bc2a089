/*
 * Runs /ovclass status, set, reset and reapply through the server's command dispatcher as three
 * kinds of sender: the operator Ops, plain players and the console. Players come from Game.done,
 * which skips the room, or from Game.waiting, which holds them there. asOp returns only the chat
 * lines the command added, and the expected strings are compared line by line.
 */
package com.lorrelix.ovclasses;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lorrelix.ovclasses.compat.DbrCompat;
import com.lorrelix.ovclasses.compat.PowerLevel;
import com.lorrelix.ovclasses.compat.SoloLevelingCompat;
import com.lorrelix.ovclasses.net.OVNetwork;
import com.lorrelix.ovclasses.server.SelectionManager;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.List;
import net.minecraft.ChatFormatting;
import net.minecraft.server.level.ServerPlayer;
import net.solocraft.network.SololevelingModVariables;
import net.solocraft.procedures.StrengthUpdateProcedure;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import yesman.epicfight.main.EpicFightMod;

/** /ovclass status, set, reset and reapply, typed as an operator, a player or the console. */
class CommandTest extends DedicatedServerTest {
    static ServerPlayer op;

    @BeforeAll
    static void boot() {
        // Ops is a finished Hero, so "/ovclass status Ops" also checks the Hero line.
        op = Game.done("Ops", ClassType.HERO);
        Game.server.m_6846_().op(op);
    }

    /** Runs a command as the operator and answers the chat lines it produced. */
    static List<String> asOp(String command) {
        // Slicing from the earlier size keeps only this command's output; this relies on chat only
        // ever growing.
        int before = op.chat.size();
        Game.server.m_129892_().m_230957_(op.m_20203_(), command);
        return op.chatLines().subList(before, op.chat.size());
    }

    @Test
    void statusDescribesEachClassAndItsPowerLevel() {
        ServerPlayer wu = Game.done("Wu", ClassType.WARRIOR);
        // A Warrior without the ki flag gets four lines, with the last in red. Each MAX_ATTRIBUTES
        // share is a percentage of 1000, for example PWR 75% = 750.
        assertEquals(List.of("Wu: Warrior [done]", "  power level not yet measured  (live 0.0)",
                "  MAX_ATTRIBUTES 1000 -> PWR 75% = 750, RES 11% = 110, CON 50% = 500, SPI 45% = 450",
                "  no DBR character (IS_KI_USER false) — DBR is not applying its attributes, so melee falls back to vanilla 1.0. Re-run /ovclass set, or press M."),
                asOp("/ovclass status Wu"));
        assertEquals(ChatFormatting.RED.color, op.chat.get(op.chat.size() - 1).getStyle().color());

        wu.getPersistentData().m_128379_(DbrCompat.KEY_IS_KI_USER, true);
        wu.getPersistentData().m_128356_("POWER", 30);
        double live = PowerLevel.compute(wu, ClassType.WARRIOR);
        // The live value is printed only when the stored level differs from it by 0.06 and not by
        // 0.04. Melee 15.0 is half of POWER 30.
        ClassData.setPowerLevel(wu, live + 0.04);
        assertEquals(List.of(String.format("  power level %.1f / 100", live + 0.04), "  DBR character: yes, POWER 30 -> melee 15.0 (base form)"),
                asOp("/ovclass status Wu").subList(1, 4).stream().filter(l -> !l.contains("MAX_ATTRIBUTES")).toList());
        ClassData.setPowerLevel(wu, live + 0.06);
        assertEquals(String.format("  power level %.1f / 100  (live %.1f)", live + 0.06, live), asOp("/ovclass status Wu").get(1));

        Game.done("Jin", ClassType.HUNTER);
        assertEquals("  caps STR 250, VIT 425, INT 350, AGI 350, PER 300, DUR 300  |  level 500", asOp("/ovclass status Jin").get(2));
        assertEquals("  omnitrix not bonded  |  aliens 0/35  |  levels 0/350  |  reach 1.5 × size", asOp("/ovclass status Ops").get(2));
    }

    @Test
    void statusOnOthersNeedsOpAndTheConsoleNeedsATarget() {
        ServerPlayer kim = Game.server.join("Kim");
        // A plain player may check their own status. Naming another player is rejected as an
        // unknown command in red, while for the operator an unknown name reads "No player was
        // found".
        Game.server.m_129892_().m_230957_(kim.m_20203_(), "/ovclass status");
        assertEquals("Kim: no class [unset]", Game.lastChat(kim));
        Game.server.m_129892_().m_230957_(kim.m_20203_(), "/ovclass status Ops");
        assertTrue(Game.lastChat(kim).startsWith("Unknown or incomplete command"));
        assertEquals(ChatFormatting.RED.color, kim.chat.get(kim.chat.size() - 1).getStyle().color());
        assertEquals(List.of("No player was found"), asOp("/ovclass status Nobody"));

        // System.out is swapped to capture the console reply and is restored in finally, so later
        // output is not lost if the command throws.
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed, true));
        try {
            Game.server.m_129892_().m_230957_(Game.server.m_129893_(), "/ovclass status");
        } finally {
            System.setOut(out);
        }
        assertEquals("[console] A player is required to run this command here", printed.toString().trim());
    }

    @Test
    void setNeedsOpAndFinishesAPlayerMidFlow() throws Exception {
        ServerPlayer mia = Game.waiting("Mia");
        // set needs op, and an unknown class id such as "wizard" fails to parse.
        Game.server.m_129892_().m_230957_(mia.m_20203_(), "/ovclass set warrior");
        assertTrue(Game.lastChat(mia).startsWith("Unknown or incomplete command"));
        assertEquals(List.of("Unknown or incomplete command: ovclass set wizard Mia"), asOp("/ovclass set wizard Mia"));

        // Set on a waiting player skips the room: the stage is DONE and the player leaves the
        // selection level, but DBR creation is still sent and reported as owed.
        assertEquals(List.of("Set 1 player(s) to Warrior — 1 still owe DBR character creation (no ki until they finish)"),
                asOp("/ovclass set warrior Mia"));
        assertEquals(ClassType.WARRIOR, ClassData.getClass(mia));
        assertEquals(ClassData.Stage.DONE, ClassData.getStage(mia));
        assertFalse(mia.m_9236_().m_46472_().equals(SelectionManager.SELECTION_LEVEL));
        assertTrue(mia.outbox.stream().anyMatch(m -> m instanceof OVNetwork.OpenDbrCreation));
        assertTrue(mia.chatLines().contains("Design your character and press Done — until then you have no ki."));
        assertEquals("epicfight", EpicFightMod.modeOf(mia));

        // A Hunter is awakened and written by SoloCraft; leaving Hunter normalises that away.
        asOp("/ovclass set hunter Mia");
        SololevelingModVariables.of(mia).Strength = 20;
        Game.tick(1);
        // The attribute becomes 21.0, that is 1.0 plus Strength 20, after one Hunter tick, and
        // falls back to 1.0 when the player is set to Hero.
        assertEquals(21.0, mia.m_21051_(StrengthUpdateProcedure.ATTRIBUTE).m_22135_());
        assertEquals(List.of("Set 1 player(s) to Hero"), asOp("/ovclass set hero Mia"));
        assertEquals(1.0, mia.m_21051_(StrengthUpdateProcedure.ATTRIBUTE).m_22135_());
        assertEquals("vanilla", EpicFightMod.modeOf(mia));
        assertFalse(mia.getTags().contains("AlienEvo.Unworthy"));

        // Leaving Hero takes its attributes off.
        Game.tick(10);
        // After 10 ticks as Hero, reach reads 1.5, and it reads 3.0 right after the switch to
        // Sorcerer.
        assertEquals(1.5, mia.m_21051_(net.minecraftforge.common.ForgeMod.ENTITY_REACH.get()).m_22135_());
        asOp("/ovclass set sorcerer Mia");
        assertEquals(3.0, mia.m_21051_(net.minecraftforge.common.ForgeMod.ENTITY_REACH.get()).m_22135_());
    }

    @Test
    void resetSendsThePlayerBackToTheRoomAndReapplyRepairsAtOnce() {
        ServerPlayer lee = Game.done("Lee", ClassType.HUNTER);
        // Setting Hunter again on a finished Hunter still grants the awakening. Reapply then
        // brings Strength 900 down to the STR cap of 250 at once.
        asOp("/ovclass set hunter Lee");
        var awakened = Game.server.m_129889_().m_136041_(SoloLevelingCompat.ADV_AWAKENED);
        assertTrue(lee.m_8960_().m_135996_(awakened).m_8193_());
        SololevelingModVariables.of(lee).Strength = 900;
        assertEquals(List.of("Reapplied for 1 player(s)"), asOp("/ovclass reapply Lee"));
        assertEquals(250.0, SololevelingModVariables.of(lee).Strength);

        // Reset clears the class, waits for a new choice, moves the player to the room, sends
        // OpenSelect, turns the Player variable off and revokes the awakening.
        assertEquals(List.of("Reset 1 player(s)"), asOp("/ovclass reset Lee"));
        assertEquals(null, ClassData.getClass(lee));
        assertEquals(ClassData.Stage.AWAITING_CHOICE, ClassData.getStage(lee));
        assertEquals(SelectionManager.SELECTION_LEVEL, lee.m_9236_().m_46472_());
        assertInstanceOf(OVNetwork.OpenSelect.class, lee.outbox.get(lee.outbox.size() - 1));
        assertFalse(SololevelingModVariables.of(lee).Player);
        assertFalse(lee.m_8960_().m_135996_(awakened).m_8193_());
    }
}
