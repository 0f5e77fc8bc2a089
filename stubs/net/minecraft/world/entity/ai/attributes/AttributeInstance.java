// Stand-in for Minecraft's AttributeInstance: value = base + every addition modifier.
package net.minecraft.world.entity.ai.attributes;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

public class AttributeInstance {
    private final double base;
    private final Map<UUID, AttributeModifier> modifiers = new LinkedHashMap<>();

    public AttributeInstance(Attribute attribute) { this.base = attribute.defaultValue(); }

    /** getModifier */
    public AttributeModifier m_22111_(UUID id) { return modifiers.get(id); }

    /** getValue */
    public double m_22135_() {
        double value = base;
        // Only sums amounts; the game also applies multiplying operations and clamps the result to
        // the attribute's range.
        for (AttributeModifier modifier : modifiers.values()) value += modifier.amount();
        return value;
    }

    /** getBaseValue */
    public double m_22115_() { return base; }

    /** removeModifier */
    public void m_22120_(UUID id) { modifiers.remove(id); }

    /** addPermanentModifier: one modifier per id, as in the game */
    public void m_22118_(AttributeModifier modifier) {
        if (modifiers.putIfAbsent(modifier.id(), modifier) != null) {
            throw new IllegalArgumentException("Modifier is already applied on this attribute!");
        }
    }
}
