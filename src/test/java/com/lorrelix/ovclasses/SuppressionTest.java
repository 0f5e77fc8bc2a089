/*
 * Loads one player with data from every class's mod and checks what the mod clears: once on
 * rejoining as a Hunter, and once on choosing Hero. In the first test the data is written while
 * the player is offline, so the login handling is what changes it.
 */
package com.lorrelix.ovclasses;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lorrelix.ovclasses.compat.DbrCompat;

import cursedfate.network.CursedfateModVariables;
import java.util.List;
import net.lilchief.cursedfatechoosetech.CursedfatechoosetechMod;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.solocraft.network.SololevelingModVariables;
import net.threetag.palladium.power.SuperpowerUtil;
import org.junit.jupiter.api.Test;

/** On login and on a choice only the chosen class's system stays. */
class SuppressionTest extends DedicatedServerTest {

    @Test
    void loginSwitchesOffEverySystemButTheHuntersOwn() {
        ServerPlayer p = Game.done("Lu", ClassType.HUNTER);
        Game.server.leave(p);
        // DBR, Cursed Fate, SoloCraft, Palladium and tech-book data, all written while Lu is
        // offline.
        p.getPersistentData().m_128379_(DbrCompat.KEY_IS_KI_USER, true);
        p.getPersistentData().m_128356_("POWER", 40);
        CursedfateModVariables.PlayerVariables cf = CursedfateModVariables.of(p);
        cf.Technique = "Limitless";
        cf.InnateMastery = 5;
        SololevelingModVariables.PlayerVariables slr = SololevelingModVariables.of(p);
        slr.Player = true;
        slr.Classes = 3;
        SuperpowerUtil.addSuperpower(p, new ResourceLocation("alienevo", "omnitrix"));
        p.m_150109_().m_36054_(new ItemStack(CursedfatechoosetechMod.TECHBOOK, 1));
        p.f_36095_.m_39730_().items.set(0, new ItemStack(CursedfatechoosetechMod.TECHBOOK, 1));

        Game.server.join("Lu");
        // The ki flag is cleared but POWER 40 is kept. The technique goes to None while
        // InnateMastery stays 5.
        assertFalse(DbrCompat.isKiUser(p));
        assertEquals(40, DbrCompat.attribute(p, "POWER"));
        assertEquals(List.of("None", 5.0), List.of(cf.Technique, cf.InnateMastery));
        // The Hunter's own SoloCraft data is left as it was.
        assertTrue(slr.Player);
        assertEquals(3.0, slr.Classes);
        // The Omnitrix power is removed and the AlienEvo.Unworthy tag is added.
        assertTrue(p.getTags().contains("AlienEvo.Unworthy"));
        assertTrue(SuperpowerUtil.getSuperpowerIds(p).isEmpty());
        // ReceivedTechChooser is set, and both tech books are gone: from items and from the list
        // read through f_36095_.m_39730_().
        assertTrue(p.getPersistentData().m_128471_("ReceivedTechChooser"));
        assertTrue(p.m_150109_().items.stream().allMatch(ItemStack::m_41619_));
        assertTrue(p.f_36095_.m_39730_().items.stream().allMatch(ItemStack::m_41619_));
    }

    @Test
    void choosingAnotherClassSwitchesOffSoloLevelingAndDbr() {
        ServerPlayer p = Game.waiting("Mo");
        SololevelingModVariables.PlayerVariables slr = SololevelingModVariables.of(p);
        slr.Player = slr.CustomHUD = slr.combatmode = true;
        slr.Classes = 2;
        p.getPersistentData().m_128379_(DbrCompat.KEY_IS_KI_USER, true);
        Game.choose(p, "hero");
        // Choosing hero clears all three SoloCraft flags, sets Classes to 0 and clears the ki
        // flag.
        assertFalse(slr.Player || slr.CustomHUD || slr.combatmode);
        assertEquals(0.0, slr.Classes);
        assertFalse(DbrCompat.isKiUser(p));
    }
}
