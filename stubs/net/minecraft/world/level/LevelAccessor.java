// Stand-in for Minecraft's LevelAccessor: the level type that mods' procedures take.
package net.minecraft.world.level;

public interface LevelAccessor {}
