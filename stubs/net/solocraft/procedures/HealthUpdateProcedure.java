// Stand-in for Solo Leveling's HealthUpdateProcedure: every player tick it writes Vitality into the player.
package net.solocraft.procedures;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.LevelAccessor;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.solocraft.network.SololevelingModVariables;

@Mod.EventBusSubscriber(modid = "sololeveling")
public class HealthUpdateProcedure {
    /** Vitality raises max health. */
    public static final Attribute ATTRIBUTE = Attributes.f_22276_;

    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) { execute(event.player.m_9236_(), event.player); }

    public static void execute(LevelAccessor world, Entity entity) {
        SololevelingModVariables.writeStat(entity, ATTRIBUTE, SololevelingModVariables.of(entity).Vitality);
    }
}
