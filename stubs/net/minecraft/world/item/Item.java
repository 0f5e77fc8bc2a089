// Stand-in for Minecraft's Item: stacks of up to 64, the game's plain stack size.
package net.minecraft.world.item;

public class Item {
    /**
     * Fixed at 64 for every item, unlike the game's per-item sizes.
     */
    public int maxStackSize() { return 64; }
}
