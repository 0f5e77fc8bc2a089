// Stand-in for Minecraft's ServerPlayerGameMode: the player's game mode.
package net.minecraft.server.level;

import net.minecraft.world.level.GameType;

public class ServerPlayerGameMode {
    GameType type = GameType.SURVIVAL;

    /** getGameModeForPlayer */
    public GameType m_9290_() { return type; }
}
