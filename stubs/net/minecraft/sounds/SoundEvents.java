// Stand-in for Minecraft's SoundEvents: the one sound OVClasses plays.
package net.minecraft.sounds;

import net.minecraft.resources.ResourceLocation;

public final class SoundEvents {
    /** The button click of the game's menus. */
    public static final SoundEvent f_12490_ = new SoundEvent(new ResourceLocation("minecraft", "ui.button.click"));

    private SoundEvents() {}
}
