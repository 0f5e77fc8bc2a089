// Stand-in for Minecraft's EntityArgument, players form: a name, @s or @a.
package net.minecraft.commands.arguments;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.server.level.ServerPlayer;

import java.util.Collection;
import java.util.List;

public class EntityArgument implements ArgumentType<String> {
    /** players */
    public static EntityArgument m_91470_() { return new EntityArgument(); }

    @Override
    public String parse(StringReader reader) { return reader.readUnquotedString(); }

    /** getPlayers */
    public static Collection<ServerPlayer> m_91477_(CommandContext<CommandSourceStack> ctx, String name) throws CommandSyntaxException {
        // Only a name, @s or @a; Minecraft also takes @p, @r and bracketed selectors.
        String selector = ctx.getArgument(name, String.class);
        CommandSourceStack source = ctx.getSource();
        if (selector.equals("@s")) return List.of(source.m_81375_());
        List<ServerPlayer> found = selector.equals("@a")
                ? List.copyOf(source.getServer().m_6846_().m_11314_())
                : source.getServer().m_6846_().getPlayerByName(selector) == null ? List.of()
                : List.of(source.getServer().m_6846_().getPlayerByName(selector));
        if (found.isEmpty()) throw new CommandSyntaxException("No player was found");
        return found;
    }
}
