// Stand-in for Minecraft's player Inventory: 36 slots.
package net.minecraft.world.entity.player;

import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;

import java.util.function.Predicate;

public class Inventory extends Container {
    public Inventory() { super(36); }

    /** add: merges into matching stacks, then fills empty slots; true when all of it fit */
    public boolean m_36054_(ItemStack stack) {
        for (int pass = 0; pass < 2 && !stack.m_41619_(); pass++) {
            for (int i = 0; i < items.size() && !stack.m_41619_(); i++) {
                ItemStack slot = items.get(i);
                if (pass == 0 && !slot.m_41619_() && slot.m_41720_() == stack.m_41720_()) {
                    int moved = Math.min(stack.getCount(), stack.m_41720_().maxStackSize() - slot.getCount());
                    slot.setCount(slot.getCount() + moved);
                    stack.setCount(stack.getCount() - moved);
                } else if (pass == 1 && slot.m_41619_()) {
                    int moved = Math.min(stack.getCount(), stack.m_41720_().maxStackSize());
                    items.set(i, new ItemStack(stack.m_41720_(), moved));
                    stack.setCount(stack.getCount() - moved);
                }
            }
        }
        // True only if all of it fit; the game's add returns true once any part went in.
        return stack.m_41619_();
    }

    /** clearOrCountMatchingItems: removes up to max matching items (-1: no limit) here and in the grid */
    public int m_36022_(Predicate<ItemStack> matches, int max, Container craftSlots) {
        int removed = 0;
        for (Container container : new Container[]{this, craftSlots}) {
            for (int i = 0; i < container.items.size(); i++) {
                ItemStack stack = container.items.get(i);
                if (stack.m_41619_() || !matches.test(stack)) continue;
                // A max of 0 takes and counts nothing; in the game it counts the matches without
                // removing them.
                int take = max < 0 ? stack.getCount() : Math.min(stack.getCount(), max - removed);
                stack.setCount(stack.getCount() - take);
                if (stack.m_41619_()) container.items.set(i, ItemStack.f_41583_);
                removed += take;
            }
        }
        return removed;
    }
}
