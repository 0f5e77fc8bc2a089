// Stand-in for Minecraft's AbstractContainerMenu: an open container screen on the server side.
package net.minecraft.world.inventory;

public abstract class AbstractContainerMenu {}
