// Stand-in for Alien Evolution (alienevo): its Omnitrix part items, each granting the Omnitrix
// power through Palladium. Its alien slots are persistent-data keys alienevo.alien_<playlist>_<slot>
// and its alien levels scoreboard objectives "<alien>.Level".
package alienevo;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.ForgeRegistries;
import net.threetag.palladium.power.ItemPowerManager;
import net.threetag.palladium.power.Power;

@Mod("alienevo")
public class AlienEvo {
    public AlienEvo() {
        Power omnitrix = new Power(new ResourceLocation("alienevo", "omnitrix"));
        for (String part : new String[]{"omnitrix_core", "omnitrix_strap"}) {
            ItemPowerManager.getInstance().register(ForgeRegistries.ITEMS.register(new ResourceLocation("alienevo", part), new Item()), omnitrix);
        }
    }
}
