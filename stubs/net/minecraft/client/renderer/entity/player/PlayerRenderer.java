// Stand-in for Minecraft's PlayerRenderer, wide or slim.
package net.minecraft.client.renderer.entity.player;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.world.entity.player.Player;

public class PlayerRenderer extends LivingEntityRenderer<Player, Object> {
    /**
     * Ignores slim, which Minecraft uses for thinner arms.
     */
    public PlayerRenderer(EntityRendererProvider.Context context, boolean slim) { super(context); }
}
