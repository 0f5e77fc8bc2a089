// Stand-in for Forge's PlayerInteractEvent family.
package net.minecraftforge.event.entity.player;

import net.minecraft.world.entity.player.Player;

public class PlayerInteractEvent extends PlayerEvent {
    /**
     * Holds no hand, position or face, which Forge's interact events carry.
     */
    public PlayerInteractEvent(Player player) { super(player); }

    public static class RightClickBlock extends PlayerInteractEvent {
        public RightClickBlock(Player player) { super(player); }
    }

    public static class RightClickItem extends PlayerInteractEvent {
        public RightClickItem(Player player) { super(player); }
    }

    public static class LeftClickBlock extends PlayerInteractEvent {
        public LeftClickBlock(Player player) { super(player); }
    }

    public static class EntityInteract extends PlayerInteractEvent {
        public EntityInteract(Player player) { super(player); }
    }
}
