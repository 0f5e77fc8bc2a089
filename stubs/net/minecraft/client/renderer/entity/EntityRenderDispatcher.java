// Stand-in for Minecraft's EntityRenderDispatcher: the player renderers by skin model.
package net.minecraft.client.renderer.entity;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.entity.player.PlayerRenderer;
import net.minecraft.world.entity.player.Player;

import java.util.HashMap;
import java.util.Map;

public class EntityRenderDispatcher {
    private final Map<String, EntityRenderer<? extends Player>> skinMap = new HashMap<>();
    private final Object itemInHandRenderer = new Object();

    public void fillSkinMap(Minecraft mc) {
        EntityRendererProvider.Context context = new EntityRendererProvider.Context(this, mc.m_91291_(), mc.m_91289_(),
                itemInHandRenderer, mc.m_91098_(), mc.m_167973_(), mc.f_91062_);
        skinMap.put("default", new PlayerRenderer(context, false));
        skinMap.put("slim", new PlayerRenderer(context, true));
    }

    /**
     * This map is mutable; Minecraft's is immutable, so a put on it throws there.
     */
    public Map<String, EntityRenderer<? extends Player>> getSkinMap() { return skinMap; }

    /** getItemInHandRenderer */
    public Object m_234586_() { return itemInHandRenderer; }
}
