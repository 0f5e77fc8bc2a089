package com.lorrelix.ovclasses.compat;

import com.lorrelix.ovclasses.ClassType;

import java.util.UUID;

import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;

public final class CursedFateAttributes {
    /**
     * These fixed UUIDs identify this mod's modifiers, so apply and clear find the same ones
     * across sessions.
     */
    private static final UUID HEALTH_MODIFIER = UUID.fromString("6f1d2a4c-8b3e-4c17-9a56-2d0e7f4b1c83");
    private static final UUID ARMOR_MODIFIER = UUID.fromString("b2c47e9a-5d18-4f63-8e02-71a9c3d6845f");
    private static final String HEALTH_NAME = "ovclasses:sorcerer_vitality";
    private static final String ARMOR_NAME = "ovclasses:sorcerer_resilience";

    // Target health is 20 + 0.5 per vitality point; target armor is 0.06 per vitality point.
    private static final double BASE_HEALTH = 20.0;
    private static final double HEALTH_PER_VITALITY = 0.5;
    private static final double ARMOR_PER_VITALITY = 0.06;

    private CursedFateAttributes() {
    }

    /**
     * Apply the curse: health and armor rise with the Sorcerer's progress, toward what the
     * Hunter's vitality cap would give at the same fraction.
     */
    public static void apply(Player player) {
        // Runs server side only; on the client, attributes are left untouched.
        if (player == null || player.m_9236_().m_5776_()) {
            return;
        }

        double progress = PowerLevel.sorcererProgress(player);
        if (progress == PowerLevel.UNKNOWN) {
            // No progress to read.
            return;
        }

        // Example: progress 0.5 with a vitality cap of 100 gives 50, so health targets 20 + 25 =
        // 45 and armor targets 3.0.
        double vitalityEquivalent = progress * hunterVitalityCap();

        applyGap(player, Attributes.f_22276_,
                HEALTH_MODIFIER, HEALTH_NAME,
                BASE_HEALTH + HEALTH_PER_VITALITY * vitalityEquivalent);
        applyGap(player, Attributes.f_22284_,
                ARMOR_MODIFIER, ARMOR_NAME,
                ARMOR_PER_VITALITY * vitalityEquivalent);
    }

    /** Tops the attribute up to {@code target} with a single modifier carrying the gap. */
    private static void applyGap(Player player, Attribute attribute,
            UUID id, String name, double target) {
        AttributeInstance instance = player.m_21051_(attribute);
        if (instance == null) {
            return;
        }

        // The modifier carries the difference, so the bonus is computed from the actual base value.
        double bonus = Math.max(0.0, target - instance.m_22115_());

        AttributeModifier existing = instance.m_22111_(id);
        if (existing != null) {
            // Within 1e-4 of the wanted amount, the modifier is left alone to avoid churning
            // attribute updates.
            if (Math.abs(existing.m_22218_() - bonus) < 1.0E-4) {
                // Already at the right amount.
                return;
            }
            // The old modifier must go before a new one with the same UUID is added, since an
            // instance holds one modifier per id.
            instance.m_22120_(id);
        }

        if (bonus > 0) {
            instance.m_22118_(new AttributeModifier(id, name, bonus, AttributeModifier.Operation.ADDITION));
        }
    }

    public static void clear(Player player) {
        if (player == null || player.m_9236_().m_5776_()) {
            return;
        }

        // Clearing is safe to call on any player; a missing modifier is skipped.
        remove(player, Attributes.f_22276_, HEALTH_MODIFIER);
        remove(player, Attributes.f_22284_, ARMOR_MODIFIER);
        // Removing a max-health modifier can leave current health above the new max; clamp it.
        if (player.m_21223_() > player.m_21233_()) {
            player.m_21153_(player.m_21233_());
        }
    }

    private static void remove(Player player, Attribute attribute, UUID id) {
        AttributeInstance instance = player.m_21051_(attribute);
        if (instance != null && instance.m_22111_(id) != null) {
            instance.m_22120_(id);
        }
    }

    /** Vitality is the second entry of the Hunter's stat caps; 0 when there is none. */
    private static double hunterVitalityCap() {
        int[] caps = ClassType.HUNTER.slrStatCaps();
        // The Hunter's caps follow the order STR, VIT, …, so index 1 is vitality.
        return (caps != null && caps.length > ClassType.SLR_STAT_VITALITY) ? caps[ClassType.SLR_STAT_VITALITY] : 0.0;
    }
}
