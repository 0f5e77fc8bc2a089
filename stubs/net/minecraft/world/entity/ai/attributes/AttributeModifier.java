// Stand-in for Minecraft's AttributeModifier.
package net.minecraft.world.entity.ai.attributes;

import java.util.UUID;

public record AttributeModifier(UUID id, String name, double amount, Operation operation) {
    /** getAmount */
    public double m_22218_() { return amount; }

    /**
     * Only ADDITION; the game also has two multiplying operations.
     */
    public enum Operation { ADDITION }
}
