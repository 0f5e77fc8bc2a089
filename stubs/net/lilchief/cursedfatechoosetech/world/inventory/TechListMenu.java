// Stand-in for the technique chooser's picker menu: picking a technique sets the player's
// Technique through Cursed Fate's variables.
package net.lilchief.cursedfatechoosetech.world.inventory;

import cursedfate.network.CursedfateModVariables;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.inventory.AbstractContainerMenu;

public class TechListMenu extends AbstractContainerMenu {
    private final ServerPlayer player;

    public TechListMenu(ServerPlayer player) { this.player = player; }

    public void pick(String technique) {
        CursedfateModVariables.PlayerVariables vars = CursedfateModVariables.of(player);
        vars.Technique = technique;
        vars.syncPlayerVariables(player);
    }
}
