// Stand-in for Minecraft's Attributes: the ones OVClasses changes.
package net.minecraft.world.entity.ai.attributes;

public final class Attributes {
    /** MAX_HEALTH */
    public static final Attribute f_22276_ = new Attribute("minecraft:generic.max_health", 20.0);
    /** ARMOR */
    public static final Attribute f_22284_ = new Attribute("minecraft:generic.armor", 0.0);

    private Attributes() {}
}
