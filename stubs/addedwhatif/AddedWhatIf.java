// Stand-in for Added What-If (addedwhatif): its fusion_timer effect.
package addedwhatif;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.effect.MobEffect;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.ForgeRegistries;

@Mod("addedwhatif")
public class AddedWhatIf {
    public static final MobEffect FUSION_TIMER = ForgeRegistries.MOB_EFFECTS.register(new ResourceLocation("addedwhatif", "fusion_timer"), new MobEffect());
}
