// Stand-in for Forge's Capability: a mod's per-entity data, made for each entity on first ask.
package net.minecraftforge.common.capabilities;

import net.minecraft.world.entity.Entity;

import java.util.function.Function;

public class Capability<T> {
    public final Function<Entity, T> factory;

    public Capability(Function<Entity, T> factory) { this.factory = factory; }
}
