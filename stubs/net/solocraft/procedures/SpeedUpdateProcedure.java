// Stand-in for Solo Leveling's SpeedUpdateProcedure: every player tick it writes Speed into the player.
package net.solocraft.procedures;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.level.LevelAccessor;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.solocraft.network.SololevelingModVariables;

@Mod.EventBusSubscriber(modid = "sololeveling")
public class SpeedUpdateProcedure {
    public static final Attribute ATTRIBUTE = new Attribute("minecraft:generic.movement_speed", 0.1);

    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) { execute(event.player.m_9236_(), event.player); }

    public static void execute(LevelAccessor world, Entity entity) {
        SololevelingModVariables.writeStat(entity, ATTRIBUTE, SololevelingModVariables.of(entity).Speed);
    }
}
