/*
 * Turns off each compat system the chosen class does not use, and on repair clamps the stats of
 * the system the class does use. applyFor decides from the class which systems to keep; a null
 * class keeps none of them. verifyAndRepair reruns that suppression, applies the clamps for the
 * class and recomputes the power level. ServerEvents calls it on respawn and on its periodic
 * repair pass.
 */
package com.lorrelix.ovclasses.server;

import com.lorrelix.ovclasses.ClassType;
import com.lorrelix.ovclasses.compat.CursedFateAttributes;
import com.lorrelix.ovclasses.compat.CursedFateCompat;
import com.lorrelix.ovclasses.compat.DbrCompat;
import com.lorrelix.ovclasses.compat.DbrGearLock;
import com.lorrelix.ovclasses.compat.HeroAttributes;
import com.lorrelix.ovclasses.compat.PalladiumCompat;
import com.lorrelix.ovclasses.compat.PowerLevel;
import com.lorrelix.ovclasses.compat.SoloLevelingCompat;

import javax.annotation.Nullable;

import net.minecraft.server.level.ServerPlayer;

public final class Suppression {

    private Suppression() {}

    public static void applyFor(ServerPlayer player, @Nullable ClassType chosen, boolean duringLogin) {
        boolean keepDbr = (chosen != null && chosen.usesDbr());
        boolean keepCursedFate = (chosen == ClassType.SORCERER);
        boolean keepSoloLeveling = (chosen == ClassType.HUNTER);
        boolean keepPalladium = (chosen == ClassType.HERO);

        // The book grant is suppressed for every class, sorcerer included.
        CursedFateCompat.suppressBookGrant(player);
        if (!keepDbr) {
            suppressDbr(player, duringLogin);
        }
        if (!keepCursedFate) {
            CursedFateCompat.disableFor(player);
        }
        if (!keepSoloLeveling) {
            SoloLevelingCompat.disableFor(player);
        }
        if (!keepPalladium) {
            suppressPalladium(player);
        }
    }

    private static void suppressPalladium(ServerPlayer player) {
        if (!PalladiumCompat.isLoaded()) {
            return;
        }
        PalladiumCompat.markUnworthy(player);
        if (PalladiumCompat.hasAnySuperpower(player)) {
            PalladiumCompat.removeAllSuperpowers(player);
        }
    }

    /** Suppress any inactive compat system. */
    public static void applyFor(ServerPlayer player, @Nullable ClassType chosen) {
        applyFor(player, chosen, false);
    }

    private static void suppressDbr(ServerPlayer player, boolean duringLogin) {
        if (!DbrCompat.isKiUser(player)) {
            return;
        }
        // The login path uses the raw clear. Other callers reset the ki state but keep
        // progression.
        if (duringLogin) {
            DbrCompat.clearKiUserRaw(player);
        } else {
            DbrCompat.resetKeepingProgression(player);
        }
    }

    public static void verifyAndRepair(ServerPlayer player, @Nullable ClassType chosen) {
        applyFor(player, chosen);
        // Without a class only suppression runs, and the power level is not recomputed.
        if (chosen == null) {
            return;
        }
        // Only the first matching branch runs. A class for which both usesDbr and usesPalladium
        // are true gets only the DBR clamps.
        if (chosen.usesDbr()) {
            DbrCompat.clampAttributes(player, chosen);
            DbrGearLock.enforce(player);
        } else if (chosen.usesSoloLeveling()) {
            SoloLevelingCompat.clampStats(player, chosen);
        } else if (chosen == ClassType.SORCERER) {
            CursedFateCompat.clampProgression(player);
            CursedFateAttributes.apply(player);
        } else if (chosen.usesPalladium()) {
            HeroAttributes.apply(player);
        }
        PowerLevel.recompute(player, chosen);
    }
}
