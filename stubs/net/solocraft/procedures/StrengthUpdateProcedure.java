// Stand-in for Solo Leveling's StrengthUpdateProcedure: every player tick it writes Strength into the player.
package net.solocraft.procedures;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.level.LevelAccessor;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.solocraft.network.SololevelingModVariables;

@Mod.EventBusSubscriber(modid = "sololeveling")
public class StrengthUpdateProcedure {
    public static final Attribute ATTRIBUTE = new Attribute("minecraft:generic.attack_damage", 1.0);

    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) { execute(event.player.m_9236_(), event.player); }

    public static void execute(LevelAccessor world, Entity entity) {
        SololevelingModVariables.writeStat(entity, ATTRIBUTE, SololevelingModVariables.of(entity).Strength);
    }
}
