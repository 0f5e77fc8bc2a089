// Stand-in for Minecraft's EntityRendererProvider and its Context of renderer parts.
package net.minecraft.client.renderer.entity;

import net.minecraft.client.gui.Font;

public interface EntityRendererProvider {
    record Context(EntityRenderDispatcher dispatcher, Object itemRenderer, Object blockRenderer,
                   Object itemInHandRenderer, Object resourceManager, Object entityModels, Font font) {}
}
