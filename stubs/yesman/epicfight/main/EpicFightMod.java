// Stand-in for Epic Fight (epicfight): the canSwitchPlayerMode game rule (default true) and the
// `epicfight mode <epicfight|vanilla> <player>` command, which keeps each player's mode.
package yesman.epicfight.main;

import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.GameRules;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import yesman.epicfight.api.forgeevent.BattleModeSustainableEvent;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

@Mod("epicfight")
public class EpicFightMod {
    public static final GameRules.Key<GameRules.BooleanValue> CAN_SWITCH_PLAYER_MODE = GameRules.register("canSwitchPlayerMode", true);
    private static final Map<UUID, String> MODES = new HashMap<>();

    public EpicFightMod() { MinecraftForge.EVENT_BUS.register(this); }

    public static String modeOf(Player player) { return MODES.getOrDefault(player.m_20148_(), "vanilla"); }

    @SubscribeEvent
    public void onRegisterCommands(RegisterCommandsEvent event) {
        event.getDispatcher().register(Commands.m_82127_("epicfight").then(Commands.m_82127_("mode")
                .then(Commands.m_82127_("epicfight").then(Commands.m_82129_("player", EntityArgument.m_91470_()).executes(ctx -> setMode(ctx, true))))
                .then(Commands.m_82127_("vanilla").then(Commands.m_82129_("player", EntityArgument.m_91470_()).executes(ctx -> setMode(ctx, false))))));
    }

    private static int setMode(CommandContext<CommandSourceStack> ctx, boolean epicFight) throws CommandSyntaxException {
        for (ServerPlayer player : EntityArgument.m_91477_(ctx, "player")) {
            boolean allowed = epicFight && !MinecraftForge.EVENT_BUS.post(new BattleModeSustainableEvent(player));
            MODES.put(player.m_20148_(), allowed ? "epicfight" : "vanilla");
        }
        return 1;
    }
}
