// Stand-in for Minecraft's Block.
package net.minecraft.world.level.block;

public class Block {
    private final BlockState defaultState = new BlockState(this);

    /** defaultBlockState */
    public BlockState m_49966_() { return defaultState; }
}
