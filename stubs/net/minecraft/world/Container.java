// Stand-in for Minecraft's Container: a fixed list of slots.
package net.minecraft.world;

import net.minecraft.world.item.ItemStack;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Container {
    public final List<ItemStack> items;

    public Container(int size) { items = new ArrayList<>(Collections.nCopies(size, ItemStack.f_41583_)); }
}
