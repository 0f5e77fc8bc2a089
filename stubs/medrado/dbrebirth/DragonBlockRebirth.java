// Stand-in for Dragon Block Rebirth (dbrebirth): its armour item, its player renderers on the
// client and its `dbr reset <true|false>` command. Its character lives in the player's persistent
// data: IS_KI_USER, the attributes POWER, RESISTANCE, CONSTITUTION, SPIRIT and TRAINING_POINTS.
package medrado.dbrebirth;

import com.mojang.brigadier.exceptions.CommandSyntaxException;
import medrado.dbrebirth.model.DBPlayerRenderer;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.ForgeRegistries;

@Mod("dbrebirth")
public class DragonBlockRebirth {
    public static final String[] ATTRIBUTES = {"POWER", "RESISTANCE", "CONSTITUTION", "SPIRIT"};
    public static final Item BATTLE_ARMOR = ForgeRegistries.ITEMS.register(new ResourceLocation("dbrebirth", "battle_armor"), new Item());

    public DragonBlockRebirth() {
        MinecraftForge.EVENT_BUS.register(this);
        Minecraft mc = Minecraft.m_91087_();
        if (mc != null) {
            EntityRendererProvider.Context context = new EntityRendererProvider.Context(mc.m_91290_(), mc.m_91291_(),
                    mc.m_91289_(), mc.m_91290_().m_234586_(), mc.m_91098_(), mc.m_167973_(), mc.f_91062_);
            mc.m_91290_().getSkinMap().put("default", new DBPlayerRenderer(context));
            mc.m_91290_().getSkinMap().put("slim", new DBPlayerRenderer(context));
        }
    }

    @SubscribeEvent
    public void onRegisterCommands(RegisterCommandsEvent event) {
        event.getDispatcher().register(Commands.m_82127_("dbr").then(Commands.m_82127_("reset")
                .then(Commands.m_82127_("true").executes(ctx -> reset(ctx.getSource(), true)))
                .then(Commands.m_82127_("false").executes(ctx -> reset(ctx.getSource(), false)))));
    }

    /** Clears the ki user; without keeping progress, the attributes and training points too. */
    private static int reset(CommandSourceStack source, boolean keepProgress) throws CommandSyntaxException {
        CompoundTag data = source.m_81375_().getPersistentData();
        data.m_128379_("IS_KI_USER", false);
        if (!keepProgress) {
            for (String key : ATTRIBUTES) data.m_128473_(key);
            data.m_128473_("TRAINING_POINTS");
        }
        return 1;
    }
}
