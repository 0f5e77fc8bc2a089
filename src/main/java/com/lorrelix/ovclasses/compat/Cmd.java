package com.lorrelix.ovclasses.compat;

import com.lorrelix.ovclasses.OVClasses;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

/**
 * Runs commands, as the server or on behalf of a player, always at
 * permission level 4 and with output suppressed.
 */
public final class Cmd {
    /**
     * Static helpers only; this class is never instantiated.
     */
    private Cmd() {}

    /**
     * Run {@code command} as the server. Returns {@code false} — and logs at
     * DEBUG — if there is no server or the command throws.
     */
    public static boolean runAsServer(MinecraftServer server, String command) {
        if (server == null) return false;
        try {
            // Runs as the server source raised to permission level 4 and made silent, so no
            // feedback reaches chat.
            CommandSourceStack source = server.m_129893_().m_81325_(4)
                    .m_81324_();
            server.m_129892_().m_230957_(source, command);
            return true;
        } catch (Throwable t) {
            OVClasses.LOGGER.debug("[ovclasses] server command failed: /{}", command, t);
            return false;
        }
    }

    /** Run {@code command} as {@code player} with permission 4.
     *  Returns {@code false} — and logs at DEBUG — if the player or its server
     *  is missing or the command throws. */
    public static boolean run(ServerPlayer player, String command) {
        if (player == null) return false;
        MinecraftServer server = player.m_20194_();
        if (server == null) return false;
        try {
            // Runs with the player's own source, so @s and the position resolve to the player, but
            // at level 4 and silent whatever the player's own permission.
            CommandSourceStack source = player.m_20203_().m_81325_(4)
                    .m_81324_();
            server.m_129892_().m_230957_(source, command);
            return true;
        } catch (Throwable t) {
            OVClasses.LOGGER.debug("[ovclasses] command failed: /{}", command, t);
            return false;
        }
    }
}
