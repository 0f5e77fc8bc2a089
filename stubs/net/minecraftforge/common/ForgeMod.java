// Stand-in for Forge's ForgeMod: the forge:entity_reach attribute, base 3.0.
package net.minecraftforge.common;

import net.minecraft.world.entity.ai.attributes.Attribute;

import java.util.function.Supplier;

public final class ForgeMod {
    private static final Attribute REACH = new Attribute("forge:entity_reach", 3.0);
    public static final Supplier<Attribute> ENTITY_REACH = () -> REACH;

    private ForgeMod() {}
}
