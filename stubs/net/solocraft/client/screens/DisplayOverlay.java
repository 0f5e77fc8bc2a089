// Stand-in for Solo Leveling's DisplayOverlay HUD: counts the client ticks it drew.
package net.solocraft.client.screens;

import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "sololeveling", value = Dist.CLIENT)
public class DisplayOverlay {
    public static int drawn;

    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent event) { drawn++; }
}
