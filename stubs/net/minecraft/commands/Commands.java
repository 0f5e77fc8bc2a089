// Stand-in for Minecraft's command layer: the dispatcher, the builders' entry points, and running a
// command line so that every failure reaches the source as a red line. The one vanilla command the
// mod runs is here: gamerule <name> <true|false>.
package net.minecraft.commands;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import net.minecraft.network.chat.Component;
import net.minecraft.world.level.GameRules;

public class Commands {
    private final CommandDispatcher<CommandSourceStack> dispatcher = new CommandDispatcher<>();

    public Commands() {
        // Only true or false for a named boolean rule; Minecraft gives each rule its own literal,
        // accepts other value types and answers a query with no value.
        dispatcher.register(m_82127_("gamerule").requires(s -> s.m_6761_(2))
                .then(m_82129_("rule", StringArgumentType.word())
                        .then(m_82127_("true").executes(ctx -> setRule(ctx, true)))
                        .then(m_82127_("false").executes(ctx -> setRule(ctx, false)))));
    }

    private static int setRule(CommandContext<CommandSourceStack> ctx, boolean value) throws CommandSyntaxException {
        String name = StringArgumentType.getString(ctx, "rule");
        GameRules.Key<GameRules.BooleanValue> key = GameRules.byName(name);
        // An unknown name fails here, when it runs, while Minecraft rejects it while parsing.
        if (key == null) throw new CommandSyntaxException("Unknown game rule: " + name);
        ctx.getSource().getServer().m_129900_().m_46170_(key).m_46246_(value, ctx.getSource().getServer());
        ctx.getSource().m_288197_(() -> Component.m_237113_("Gamerule " + name + " is now set to: " + value), true);
        return 1;
    }

    /** literal */
    public static LiteralArgumentBuilder<CommandSourceStack> m_82127_(String name) { return LiteralArgumentBuilder.literal(name); }

    /** argument */
    public static <T> RequiredArgumentBuilder<CommandSourceStack, T> m_82129_(String name, ArgumentType<T> type) {
        return RequiredArgumentBuilder.argument(name, type);
    }

    public CommandDispatcher<CommandSourceStack> getDispatcher() { return dispatcher; }

    /** performPrefixedCommand: never throws; failures go to the source */
    public int m_230957_(CommandSourceStack source, String command) {
        try {
            return dispatcher.execute(command.startsWith("/") ? command.substring(1) : command, source);
        } catch (CommandSyntaxException e) {
            source.sendFailure(Component.m_237113_(e.getMessage()));
        } catch (RuntimeException e) {
            source.sendFailure(Component.m_237113_("An unexpected error occurred trying to execute that command: " + e));
        }
        return 0;
    }
}
