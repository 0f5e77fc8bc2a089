// Stand-in for Cursed Fate (cursedfate): its `cursedfate SetTechnique <technique> <targets>` command.
package cursedfate;

import com.mojang.brigadier.arguments.StringArgumentType;
import cursedfate.network.CursedfateModVariables;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod("cursedfate")
public class CursedfateMod {
    public CursedfateMod() { MinecraftForge.EVENT_BUS.register(this); }

    @SubscribeEvent
    public void onRegisterCommands(RegisterCommandsEvent event) {
        event.getDispatcher().register(Commands.m_82127_("cursedfate")
                .then(Commands.m_82127_("SetTechnique").then(Commands.m_82129_("technique", StringArgumentType.word())
                        .then(Commands.m_82129_("targets", EntityArgument.m_91470_()).executes(ctx -> {
                            String technique = StringArgumentType.getString(ctx, "technique");
                            for (ServerPlayer player : EntityArgument.m_91477_(ctx, "targets")) {
                                CursedfateModVariables.PlayerVariables vars = CursedfateModVariables.of(player);
                                vars.Technique = technique;
                                vars.syncPlayerVariables(player);
                            }
                            return 1;
                        })))));
    }
}
