// Stand-in for Minecraft's Registries: the dimension registry key.
package net.minecraft.core.registries;

import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public final class Registries {
    private static final ResourceLocation ROOT = new ResourceLocation("minecraft", "root");

    /** DIMENSION */
    public static final ResourceKey<Object> f_256858_ = new ResourceKey<>(ROOT, new ResourceLocation("minecraft", "dimension"));

    private Registries() {}
}
