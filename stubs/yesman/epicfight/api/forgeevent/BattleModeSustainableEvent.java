// Stand-in for Epic Fight's BattleModeSustainableEvent: posted when a player would enter Epic
// Fight mode; cancelling it keeps the player in vanilla mode.
package yesman.epicfight.api.forgeevent;

import net.minecraft.world.entity.player.Player;
import net.minecraftforge.eventbus.api.Event;

public class BattleModeSustainableEvent extends Event {
    private final PlayerPatch patch;

    public BattleModeSustainableEvent(Player player) { this.patch = new PlayerPatch(player); }

    public PlayerPatch getPlayerPatch() { return patch; }

    public static class PlayerPatch {
        private final Player original;

        PlayerPatch(Player original) { this.original = original; }

        public Player getOriginal() { return original; }
    }
}
