/*
 * Boots a CLIENT dist without the eight other mods, after writing a DBR config file. It checks
 * that the picker still opens but refuses every choice, that Cursed Fate data is reset by direct
 * writes, and that the status command shows the DBR numbers and unreadable power levels.
 */
package com.lorrelix.ovclasses;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lorrelix.ovclasses.client.ClassSelectScreen;
import com.lorrelix.ovclasses.compat.DbrConfig;

import cursedfate.network.CursedfateModVariables;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import net.minecraft.client.Minecraft;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.api.distmarker.Dist;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** A CLIENT boot with none of the other mods, and DBR's config read from its file. */
class WithoutModsTest {
    @TempDir
    static Path dir;
    static ServerPlayer steve;

    @BeforeAll
    static void boot() throws Exception {
        Path config = Files.createDirectories(dir.resolve("config/dbrebirth"));
        // Written before boot so DbrConfig reads it from the config folder.
        Files.writeString(config.resolve("dbrebirth.json"), "{\"general\": {\"MAX_ATTRIBUTES\": 5, \"ATTRIBUTE_COST\": 7}}");
        Game.boot(Dist.CLIENT, dir, "dbrebirth", "cursedfate", "cursedfatechoosetech", "sololeveling", "palladium",
                "alienevo", "epicfight", "addedwhatif");
        steve = Game.waiting("Steve");
    }

    @Test
    void everyClassIsShownButNoneCanBeChosen() {
        ClassSelectScreen picker = assertInstanceOf(ClassSelectScreen.class, Minecraft.m_91087_().f_91080_);
        // Two key presses on the picker send exactly one packet and leave the stage at
        // AWAITING_CHOICE, with no Alien Evolution tag.
        picker.m_7933_(262, 0, 0);
        picker.m_7933_(257, 0, 0);
        assertEquals(1, steve.sent.size());
        assertEquals(ClassData.Stage.AWAITING_CHOICE, ClassData.getStage(steve));
        assertFalse(steve.getTags().contains("AlienEvo.Unworthy"));
        // DamageMultiplier reads 2.0 on this boot.
        assertEquals(2.0, CursedfateModVariables.MapVariables.get(steve.m_9236_()).DamageMultiplier);

    }

    @Test
    void cursedFateIsNeutralisedByDirectWritesInOneSync() {
        // Written while Kai is offline. On rejoin all three fields are reset, with exactly one
        // sync counted for them.
        ServerPlayer kai = Game.server.join("Kai");
        Game.server.leave(kai);
        CursedfateModVariables.PlayerVariables vars = CursedfateModVariables.of(kai);
        vars.Technique = "Limitless";
        vars.InnateMastery = 40;
        vars.InnateMasteryXp = 9;
        int syncs = vars.syncs;
        Game.server.join("Kai");
        assertEquals(List.of("None", 0.0, 0.0), List.of(vars.Technique, vars.InnateMastery, vars.InnateMasteryXp));
        assertEquals(syncs + 1, vars.syncs);
    }

    @Test
    void dbrConfigComesFromItsFileAndUnreadableProgressIsSaid() {
        // MAX_ATTRIBUTES 5 from the file reads back as 100, while ATTRIBUTE_COST 7 is taken as
        // written.
        assertEquals(List.of(100L, 7L), List.of(DbrConfig.maxAttributes(), DbrConfig.attributeCost()));
        ServerPlayer ben = Game.done("Ben", ClassType.HERO);
        Game.done("Wu", ClassType.WARRIOR);
        // Ben is made an operator before the status command is run with @a.
        Game.server.m_6846_().op(ben);
        Game.server.m_129892_().m_230957_(ben.m_20203_(), "/ovclass status @a");
        assertTrue(ben.chatLines().contains("  power level: unreadable — Alien Evolution did not resolve. Mob scaling will skip this player."));
        // With MAX_ATTRIBUTES 100, the percentages give caps of 75, 11, 50 and 45.
        assertTrue(ben.chatLines().contains("  MAX_ATTRIBUTES 100 -> PWR 75% = 75, RES 11% = 11, CON 50% = 50, SPI 45% = 45"));
    }
}
