// Stand-in for Dragon Block Rebirth's player renderer, with one layer of its own.
package medrado.dbrebirth.model;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.world.entity.player.Player;

public class DBPlayerRenderer extends LivingEntityRenderer<Player, Object> {
    public DBPlayerRenderer(EntityRendererProvider.Context context) {
        super(context);
        m_115326_(new RenderLayer<>() {});
    }
}
