// Stand-in for Minecraft's Blocks: air and the block the selection platform is laid with.
package net.minecraft.world.level.block;

public final class Blocks {
    public static final Block AIR = new Block();
    /** The selection platform's block. */
    public static final Block f_50375_ = new Block();

    private Blocks() {}
}
