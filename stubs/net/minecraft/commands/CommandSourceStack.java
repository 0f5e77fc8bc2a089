// Stand-in for Minecraft's CommandSourceStack: the console or a player, with a permission level;
// feedback goes to the player's chat or is printed, unless the source is silent.
package net.minecraft.commands;

import com.mojang.brigadier.exceptions.CommandSyntaxException;
import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

import java.util.function.Supplier;

public class CommandSourceStack {
    private final MinecraftServer server;
    private final ServerPlayer player;
    private final int permission;
    private final boolean silent;

    public CommandSourceStack(MinecraftServer server, ServerPlayer player, int permission, boolean silent) {
        this.server = server;
        this.player = player;
        this.permission = permission;
        this.silent = silent;
    }

    public MinecraftServer getServer() { return server; }

    /** getPlayerOrException */
    public ServerPlayer m_81375_() throws CommandSyntaxException {
        if (player == null) throw new CommandSyntaxException("A player is required to run this command here");
        return player;
    }

    /** hasPermission */
    public boolean m_6761_(int level) { return permission >= level; }

    /** withPermission */
    public CommandSourceStack m_81325_(int level) { return new CommandSourceStack(server, player, level, silent); }

    /** withSuppressedOutput */
    public CommandSourceStack m_81324_() { return new CommandSourceStack(server, player, permission, true); }

    /** sendSuccess */
    public void m_288197_(Supplier<Component> message, boolean broadcastToOps) { tell(message.get()); }

    /**
     * Flattens the message to plain text before colouring it red, so its own styles and siblings
     * are lost, while Minecraft appends the original component to a red one.
     */
    public void sendFailure(Component message) { tell(Component.m_237113_(message.getString()).m_130940_(ChatFormatting.RED)); }

    private void tell(Component message) {
        if (silent) return;
        if (player != null) player.m_5661_(message, false);
        else System.out.println("[console] " + message.getString());
    }
}
