package com.lorrelix.ovclasses.compat;

import javax.annotation.Nullable;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Minimal bridge to Added What-If, used only to recognise its
 * {@code addedwhatif:fusion_timer} effect.
 */
public final class AwifCompat {
    public static final String MOD_ID = "addedwhatif";

    private static final ResourceLocation FUSION_TIMER =
            new ResourceLocation(MOD_ID, "fusion_timer");

    /**
     * The lookup result is cached once found. A null result is retried on every call, so an effect
     * registered later is still picked up.
     */
    @Nullable private static MobEffect fusionTimer;

    private AwifCompat() {}

    /**
     * Whether {@code player} currently carries the {@code fusion_timer} effect.
     * False for a null player or when the effect is not registered.
     */
    public static boolean isFusing(Player player) {
        // Null-safe: a null player is never fusing.
        if (player == null) return false;
        MobEffect effect = fusionTimerEffect();
        return effect != null && player.m_21023_(effect);
    }

    @Nullable
    private static MobEffect fusionTimerEffect() {
        if (fusionTimer == null) {
            fusionTimer = ForgeRegistries.MOB_EFFECTS.getValue(FUSION_TIMER);
        }
        return fusionTimer;
    }
}
