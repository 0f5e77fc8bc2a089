// Stand-in for Solo Leveling (sololeveling): its awakened advancement.
package net.solocraft;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.ServerAdvancementManager;
import net.minecraftforge.fml.common.Mod;

@Mod("sololeveling")
public class SololevelingMod {
    public SololevelingMod() {
        ServerAdvancementManager.register(new ResourceLocation("sololeveling", "awakened"), "awakened");
    }
}
