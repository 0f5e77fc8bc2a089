// Stand-in for Minecraft's InventoryMenu: the player's own menu, with its 2x2 crafting grid.
package net.minecraft.world.inventory;

import net.minecraft.world.Container;

public class InventoryMenu extends AbstractContainerMenu {
    private final Container craftSlots = new Container(4);

    /** getCraftSlots */
    public Container m_39730_() { return craftSlots; }
}
