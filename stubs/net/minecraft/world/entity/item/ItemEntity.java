// Stand-in for Minecraft's ItemEntity: a stack lying in a level.
package net.minecraft.world.entity.item;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;

import java.util.UUID;

public class ItemEntity extends Entity {
    private final ItemStack stack;

    public ItemEntity(Entity dropper, ItemStack stack) {
        super(UUID.randomUUID(), dropper.m_9236_());
        // Sits exactly at the dropper's position and never moves.
        moveTo(dropper.m_9236_(), dropper.m_20185_(), dropper.m_20186_(), dropper.m_20189_(), 0, 0);
        this.stack = stack;
    }

    /** getItem */
    public ItemStack m_32055_() { return stack; }
}
