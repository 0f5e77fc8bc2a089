// Stand-in for Minecraft's MobEffect: an effect an entity can carry.
package net.minecraft.world.effect;

public class MobEffect {}
