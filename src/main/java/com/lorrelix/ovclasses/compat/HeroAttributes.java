package com.lorrelix.ovclasses.compat;

import com.lorrelix.ovclasses.ClassType;
import com.lorrelix.ovclasses.OVClasses;

import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.common.ForgeMod;

/**
 * OVClasses - Hero attributes.
 *
 * <p>A Hero's progress is read as an equivalent amount of HUNTER Vitality and
 * turned into health and armor:
 *
 * <pre>
 *   Health target = 20.0 + 0.5 * (progress * vitalityCap)
 *   Armor target  = 0.06 * (progress * vitalityCap)
 * </pre>
 *
 * The grants are positive-only. The reach arm is different: it is not a grant
 * but a correction that puts the attack reach at 1.5.
 *
 * <p>Each grant is one addition modifier with a fixed UUID, so re-applying
 * replaces it and {@link #clear} removes exactly what {@link #apply} added,
 * without touching modifiers from any other source.
 */
public final class HeroAttributes {

    /** Fixed modifier identities - re-applying replaces, never stacks. */
    private static final UUID HEALTH_MODIFIER = UUID.fromString("3ac8f1d6-47b2-4e95-8a13-c05e6f92d74b");
    /**
     * Each UUID is the identity used to find, replace and remove one modifier, so changing one
     * orphans modifiers already on saved players.
     */
    private static final UUID ARMOR_MODIFIER = UUID.fromString("9e5b0c72-1f84-4d36-b7a0-58e3419cd26f");
    private static final UUID REACH_MODIFIER = UUID.fromString("c41a7e83-6d09-4b52-9f18-2a70b6e5d093");

    private static final String HEALTH_NAME = "ovclasses:hero_constitution";
    private static final String ARMOR_NAME = "ovclasses:hero_plating";
    private static final String REACH_NAME = "ovclasses:hero_reach";

    /**
     * With a vitality equivalent of 40 the health target is 20 + 0.5*40 = 40 and the armor target
     * is 0.06*40 = 2.4.
     */
    private static final double BASE_HEALTH = 20.0;
    private static final double HEALTH_PER_VITALITY = 0.5;
    private static final double ARMOR_PER_VITALITY = 0.06;

    private HeroAttributes() {}

    /**
     * Correct the reach, then grant the health and armor for the player's Hero
     * progress - or leave them untouched if {@link PowerLevel#heroProgress}
     * reports -1. Re-applying converges on the correct totals and never
     * doubles. Server-side only.
     */
    public static void apply(Player player) {
        if (player == null || player.m_9236_().m_5776_()) {
            return;
        }

        // Reach is corrected, not granted, so it runs before the early return below.
        applyReach(player);

        double progress = PowerLevel.heroProgress(player);
        // Exact comparison with the -1 sentinel; any other value, including 0, goes on to the
        // grants.
        if (progress == PowerLevel.UNKNOWN) {
            return;
        }

        // A progress of 0.5 with a cap of 80 gives 40; with no HUNTER cap this is 0, so health
        // targets 20 and armor 0.
        double vitalityEquivalent = progress * hunterVitalityCap();
        applyGap(player, Attributes.f_22276_, HEALTH_MODIFIER, HEALTH_NAME,
                BASE_HEALTH + (HEALTH_PER_VITALITY * vitalityEquivalent));
        applyGap(player, Attributes.f_22284_, ARMOR_MODIFIER, ARMOR_NAME,
                ARMOR_PER_VITALITY * vitalityEquivalent);
    }

    /**
     * Set the reach modifier to {@code 1.5 - base}, so base plus our modifier
     * lands at 1.5. The modifier may be negative, and is removed when the base
     * already equals 1.5.
     */
    private static void applyReach(Player player) {
        Attribute reach = entityReach();
        if (reach == null) {
            return;
        }
        AttributeInstance instance = player.m_21051_(reach);
        if (instance == null) {
            return;
        }
        // The base value excludes modifiers, so this delta stays stable across repeated calls; a
        // base of 3.0 gives -1.5.
        double delta = ClassType.HERO_ENTITY_REACH - instance.m_22115_();
        setModifier(instance, REACH_MODIFIER, REACH_NAME, delta, true);
    }

    /** The player's attack range attribute, {@code forge:entity_reach}, or null if unavailable. */
    @Nullable
    private static Attribute entityReach() {
        try {
            return ForgeMod.ENTITY_REACH.get();
        } catch (Throwable t) {
            OVClasses.LOGGER.debug("[ovclasses] forge:entity_reach unavailable", t);
            return null;
        }
    }

    /**
     * Give the attribute an addition modifier of {@code target - foreign},
     * where {@code foreign} is the current value without our own contribution -
     * so the final value lands at {@code target}, never below what other
     * sources already grant. Anything else granting the same attribute is left
     * in place.
     */
    private static void applyGap(Player player, Attribute attribute, UUID id, String name, double target) {
        AttributeInstance instance = player.m_21051_(attribute);
        if (instance == null) {
            return;
        }

        AttributeModifier existing = instance.m_22111_(id);
        double ours = existing == null ? 0.0 : existing.m_22218_();
        // Subtracting our own amount first keeps re-application from feeding on itself: with value
        // 30, ours 10 and target 40, foreign is 20 and the modifier stays 20.
        double foreign = instance.m_22135_() - ours;

        // Clamped at zero so other sources already above the target are never reduced.
        setModifier(instance, id, name, Math.max(0.0, target - foreign), false);
    }

    /**
     * Set our one modifier to {@code amount}, replacing whatever it was and
     * removing it at zero. {@code allowNegative} is for the reach correction,
     * which may need to shrink the reach; the health and armor grants stay
     * positive-only.
     */
    private static void setModifier(AttributeInstance instance, UUID id, String name, double amount,
            boolean allowNegative) {
        if (!allowNegative && amount < 0.0) {
            amount = 0.0;
        }
        AttributeModifier existing = instance.m_22111_(id);

        if (existing != null) {
            // A tolerance of 0.0001 skips the remove-and-add churn when the amount is unchanged.
            if (Math.abs(existing.m_22218_() - amount) < 0.0001) {
                return;
            }
            // Removed before re-adding, because the same UUID cannot be added twice.
            instance.m_22120_(id);
        }
        if (amount != 0.0) {
            instance.m_22118_(new AttributeModifier(id, name, amount, AttributeModifier.Operation.ADDITION));
        }
    }

    /**
     * Remove the health, armor and reach modifiers and clamp health back under
     * the reverted ceiling. Server-side only.
     */
    public static void clear(Player player) {
        if (player == null || player.m_9236_().m_5776_()) {
            return;
        }
        remove(player, Attributes.f_22276_, HEALTH_MODIFIER);
        remove(player, Attributes.f_22284_, ARMOR_MODIFIER);

        Attribute reach = entityReach();
        if (reach != null) {
            remove(player, reach, REACH_MODIFIER);
        }

        // Lowering max health does not lower current health, so it is clamped here to the new
        // maximum.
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

    /** HUNTER's vitality ceiling (second stat cap), or 0 if not defined. */
    private static double hunterVitalityCap() {
        int[] caps = ClassType.HUNTER.slrStatCaps();
        // Index 1 is read as vitality; a null or one-element array gives 0.
        return (caps == null || caps.length <= ClassType.SLR_STAT_VITALITY) ? 0.0 : caps[ClassType.SLR_STAT_VITALITY];
    }

}
