// Stand-in for Minecraft's BlockState: a block in a level.
package net.minecraft.world.level.block;

public record BlockState(Block block) {
    /** is(Block) */
    public boolean m_60713_(Block other) { return block == other; }
}
