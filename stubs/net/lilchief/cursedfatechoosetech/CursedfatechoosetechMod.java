// Stand-in for Cursed Fate's technique chooser (cursedfatechoosetech): its techbook item and the
// `techlist` command, which opens its picker for the player who runs it; `techlist <technique>`
// is that player picking a technique in the open picker.
package net.lilchief.cursedfatechoosetech;

import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import net.lilchief.cursedfatechoosetech.world.inventory.TechListMenu;
import net.minecraft.commands.Commands;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Item;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.ForgeRegistries;

@Mod("cursedfatechoosetech")
public class CursedfatechoosetechMod {
    public static final Item TECHBOOK = ForgeRegistries.ITEMS.register(new ResourceLocation("cursedfatechoosetech", "techbook"), new Item());

    public CursedfatechoosetechMod() { MinecraftForge.EVENT_BUS.register(this); }

    @SubscribeEvent
    public void onRegisterCommands(RegisterCommandsEvent event) {
        event.getDispatcher().register(Commands.m_82127_("techlist").executes(ctx -> {
            ServerPlayer player = ctx.getSource().m_81375_();
            player.openMenu(new TechListMenu(player));
            return 1;
        }).then(Commands.m_82129_("technique", StringArgumentType.word()).executes(ctx -> {
            if (!(ctx.getSource().m_81375_().f_36096_ instanceof TechListMenu picker)) throw new CommandSyntaxException("The technique list is not open");
            picker.pick(StringArgumentType.getString(ctx, "technique"));
            return 1;
        })));
    }
}
