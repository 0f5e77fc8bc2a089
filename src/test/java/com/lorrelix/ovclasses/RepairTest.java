/*
 * Checks the periodic repair on players whose stage is DONE: one test per class plus a timing
 * test. Each test writes out-of-range values straight into a mod's player data, runs enough ticks
 * for a repair pass to fall inside them, and compares the clamped values, refunds and stored power
 * level with figures worked out in the asserts. Refunds are measured against a snapshot of points
 * kept in ClassData, so a test sets that snapshot before ticking.
 */
package com.lorrelix.ovclasses;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lorrelix.ovclasses.compat.CursedFateCompat;
import com.lorrelix.ovclasses.compat.DbrCompat;
import com.lorrelix.ovclasses.compat.DbrConfig;
import com.lorrelix.ovclasses.compat.PowerLevel;

import addedwhatif.AddedWhatIf;
import cursedfate.network.CursedfateModVariables;
import java.util.List;
import java.util.UUID;
import medrado.dbrebirth.DragonBlockRebirth;
import medrado.dbrebirth.data.Vars;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.scores.Scoreboard;
import net.minecraftforge.common.ForgeMod;
import net.minecraftforge.registries.ForgeRegistries;
import net.solocraft.network.SololevelingModVariables;
import org.junit.jupiter.api.Test;

/** Every 10 ticks a DONE player gets suppression, the class's clamps and a stored power level. */
class RepairTest extends DedicatedServerTest {

    @Test
    void warriorAttributesAreCappedRefundedAndArmourStripped() {
        ServerPlayer p = Game.done("Wu", ClassType.WARRIOR);
        CompoundTag data = p.getPersistentData();
        data.m_128379_(DbrCompat.KEY_IS_KI_USER, true);
        data.m_128356_("RESISTANCE", 300);
        data.m_128356_("POWER", 700);
        data.m_128356_(DbrCompat.KEY_TRAINING_POINTS, 400);
        // The snapshot is 1000 against a current 400, so 600 points count as spent.
        ClassData.setDbrLastTrainingPoints(p, 1000);
        p.m_8061_(EquipmentSlot.HEAD, new ItemStack(DragonBlockRebirth.BATTLE_ARMOR, 1));
        // Ten consecutive ticks always contain one pass, whatever tick the cycle is on.
        Game.tick(10);

        // 11% of 1000 is 110; the 190 points removed are worth 9500 but only 600 were spent.
        assertEquals(List.of(110L, 700L, 1000L), List.of(data.m_128454_("RESISTANCE"), data.m_128454_("POWER"), data.m_128454_("TRAINING_POINTS")));
        // The snapshot matches the refunded total, so the next pass sees nothing spent.
        assertEquals(1000L, ClassData.getDbrLastTrainingPoints(p));
        // Both changed keys were synced, each recorded as "<name> <key>".
        assertTrue(Vars.synced.containsAll(List.of("Wu RESISTANCE", "Wu TRAINING_POINTS")));
        // Weighted mean of the fractions: 11 x 1.0 + 75 x 700/750 over 181.
        assertEquals(100 * (11 + 70.0) / 181, ClassData.getPowerLevel(p), 1e-9);
        // Dragon Block armour is left on.
        assertEquals(DragonBlockRebirth.BATTLE_ARMOR, p.m_6844_(EquipmentSlot.HEAD).m_41720_());

        // The iron chestplate is undone at once, with no tick: the chest slot is empty, the piece
        // is somewhere in items, and the player is told why.
        p.m_8061_(EquipmentSlot.CHEST, new ItemStack(ForgeRegistries.ITEMS.getValue(new ResourceLocation("minecraft", "iron_chestplate")), 1));
        assertTrue(p.m_6844_(EquipmentSlot.CHEST).m_41619_());
        assertTrue(p.m_150109_().items.stream().anyMatch(s -> !s.m_41619_()));
        assertEquals("Your power is your armour — only Dragon Block gear can be worn.", Game.lastChat(p));

        // Nothing spent since the snapshot: lowered without a refund. A pool at its ceiling gets none either.
        data.m_128356_("RESISTANCE", 200);
        // Returns true because RESISTANCE changed. Points equal the snapshot, so TRAINING_POINTS
        // stays 1000.
        assertTrue(DbrCompat.clampAttributes(p, ClassType.WARRIOR));
        assertEquals(1000L, data.m_128454_("TRAINING_POINTS"));
        // Snapshot at the ceiling with current 10 below it: the 10 spent come back and the total
        // lands exactly on MAX_TRAINING_POINTS, not past it.
        ClassData.setDbrLastTrainingPoints(p, DbrConfig.MAX_TRAINING_POINTS);
        data.m_128356_(DbrCompat.KEY_TRAINING_POINTS, DbrConfig.MAX_TRAINING_POINTS - 10);
        data.m_128356_("RESISTANCE", 200);
        DbrCompat.clampAttributes(p, ClassType.WARRIOR);
        assertEquals(DbrConfig.MAX_TRAINING_POINTS, data.m_128454_("TRAINING_POINTS"));
    }

    @Test
    void repairPassRunsOnEveryTenthTickOnly() {
        ServerPlayer p = Game.done("Tik", ClassType.WARRIOR);
        p.getPersistentData().m_128356_("RESISTANCE", 300);
        // The loop below checks RESISTANCE before counting, and ticks one at a time until a pass
        // lowers it, at most ten times. This leaves the test just after a repair tick.
        int ticks = 0;
        while (p.getPersistentData().m_128454_("RESISTANCE") == 300 && ticks++ < 10) Game.tick(1);
        // Reset to 300. Nine ticks leave it alone and the tenth cuts it to 110, so passes are
        // exactly ten ticks apart.
        p.getPersistentData().m_128356_("RESISTANCE", 300);
        Game.tick(9);
        assertEquals(300, p.getPersistentData().m_128454_("RESISTANCE"));
        Game.tick(1);
        assertEquals(110, p.getPersistentData().m_128454_("RESISTANCE"));
    }

    @Test
    void hunterStatsAndLevelAreCappedAndSpentPointsRefunded() {
        ServerPlayer p = Game.done("Jin", ClassType.HUNTER);
        SololevelingModVariables.PlayerVariables v = SololevelingModVariables.of(p);
        v.Player = true;
        v.Strength = 300;
        v.Speed = 100;
        v.Level = 600;
        v.SkillPoints = 4;
        // Snapshot 10 against current 4, so 6 points count as spent.
        ClassData.setSlrLastSkillPoints(p, 10);
        Game.tick(10);
        // Strength 300 is capped to 250 and Level 600 to 500, while Speed 100 is untouched. The 50
        // Strength removed is refunded only up to the 6 spent, giving 10.
        assertEquals(List.of(250.0, 100.0, 500.0, 10.0), List.of(v.Strength, v.Speed, v.Level, v.SkillPoints));
        assertEquals(10.0, ClassData.getSlrLastSkillPoints(p));
        // Read as the mean of the level fraction 1.0 and a six-stat mean in which Strength counts
        // 1 and Speed 100/350.
        assertEquals(100 * (1 + (1 + 100.0 / 350) / 6) / 2, ClassData.getPowerLevel(p), 1e-9);

        // A refund never goes past the points spent since the baseline: 10 spent, 30 removed.
        v.Strength = 280;
        v.SkillPoints = 0;
        Game.tick(10);
        // SkillPoints end at 10, the snapshot, not 0 plus the 30 removed.
        assertEquals(List.of(250.0, 10.0), List.of(v.Strength, v.SkillPoints));
    }

    @Test
    void sorcererMasteriesFollowTheLevelAndGrantHealthAndArmor() {
        ServerPlayer p = Game.done("Yuji", ClassType.SORCERER);
        CursedfateModVariables.PlayerVariables v = CursedfateModVariables.of(p);
        // At level 20, CEMastery 50 is lowered to 20, and WeaponMastery 20 is already within the
        // level.
        v.Level = 20;
        v.CEMastery = 50;
        v.WeaponMastery = 20;
        Game.tick(10);
        assertEquals(List.of(20.0, 20.0), List.of(v.CEMastery, v.WeaponMastery));
        // xpMaxLevel is recomputed for level 20.
        assertEquals(Math.floor(100 * Math.pow(1.105, 19)), v.xpMaxLevel);
        // Progress (0.2 + 0.1) / 2 = 0.15 of the Hunter's 425 vitality.
        double vitality = 0.15 * 425;
        // 0.5 per vitality point on top of 20 for m_21233_, and 0.06 per point for f_22284_.
        assertEquals(20 + 0.5 * vitality, p.m_21233_(), 1e-4);
        assertEquals(0.06 * vitality, p.m_21051_(Attributes.f_22284_).m_22135_(), 1e-4);
        // Power level 15 is the 0.15 progress as a percentage.
        assertEquals(15.0, ClassData.getPowerLevel(p), 1e-9);

        // Level -3 gives the same 100 as level 1, and level 2 gives floor(110.5) = 110, fitting
        // floor(100 × 1.105^(level−1)). Levels 100 and 250 give equal values, so the level is
        // capped at or below 100.
        assertEquals(100.0, CursedFateCompat.requiredXpForLevel(-3));
        assertEquals(110.0, CursedFateCompat.requiredXpForLevel(2));
        assertEquals(CursedFateCompat.requiredXpForLevel(100), CursedFateCompat.requiredXpForLevel(250));
        // Level 0 with NaN mastery: the call reports a change and CEMastery ends at 1.0, while the
        // xpMaxLevel of 5000 is kept.
        v.Level = 0;
        v.CEMastery = Double.NaN;
        v.xpMaxLevel = 5000;
        assertTrue(CursedFateCompat.clampProgression(p));
        assertEquals(List.of(1.0, 5000.0), List.of(v.CEMastery, v.xpMaxLevel));
    }

    @Test
    void heroGetsReachAndProgressAttributesWithoutDoubling() {
        ServerPlayer p = Game.done("Ben", ClassType.HERO);
        CompoundTag data = p.getPersistentData();
        // The slots hold 3, 3, 7 and 0: two distinct non-zero aliens.
        data.m_128405_("alienevo.alien_1_1", 3);
        data.m_128405_("alienevo.alien_1_2", 3);
        data.m_128405_("alienevo.alien_2_1", 7);
        data.m_128405_("alienevo.alien_1_3", 0);
        Scoreboard board = Game.server.m_129896_();
        board.m_83471_("Ben", board.addObjective("Heatblast.Level")).setScore(12);
        board.m_83471_("Ben", board.addObjective("XLR8.Level")).setScore(3);
        board.m_83471_("Ben", board.addObjective("AlienEvo.Total.Level")).setScore(50);
        board.addObjective("Diamondhead.Level");
        p.m_21051_(Attributes.f_22276_).m_22118_(new AttributeModifier(UUID.randomUUID(), "other", 10, AttributeModifier.Operation.ADDITION));
        // Two passes, so the asserts also prove that a repeated pass does not add the bonuses
        // twice.
        Game.tick(10);
        Game.tick(10);

        // Two distinct aliens out of 35. The 13 of 350 fits the Heatblast and XLR8 scores counted
        // from level 1 (11 + 2). The total objective and the unscored Diamondhead objective add
        // nothing.
        double progress = (2 / 35.0 + 13 / 350.0) / 2;
        assertEquals(1.5, p.m_21051_(ForgeMod.ENTITY_REACH.get()).m_22135_(), 1e-9);
        assertEquals(20 + 0.5 * progress * 425, p.m_21233_(), 1e-4);
        assertEquals(0.06 * progress * 425, p.m_21051_(Attributes.f_22284_).m_22135_(), 1e-4);
        assertEquals(100 * progress, ClassData.getPowerLevel(p), 1e-9);

        // While fusing the stored level is held.
        p.addEffect(AddedWhatIf.FUSION_TIMER);
        // A new alien while fusing would change the computed level, yet the stored value keeps the
        // earlier figure.
        data.m_128405_("alienevo.alien_3_1", 9);
        Game.tick(10);
        assertEquals(100 * progress, ClassData.getPowerLevel(p), 1e-9);
        // compute now differs from the stored value, so holding the stored value is what the pass
        // did.
        assertFalse(PowerLevel.compute(p, ClassType.HERO) == ClassData.getPowerLevel(p));
    }
}
