// Stand-in for Minecraft's client (CLIENT boot only): the local player and level, the open screen
// and its window (640 x 360 GUI pixels unless set), the font, sounds and the entity renderers.
package net.minecraft.client;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.client.event.ScreenEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;

import java.awt.image.BufferedImage;

public class Minecraft {
    private static Minecraft instance;

    /** player */
    public LocalPlayer f_91074_;
    /** level */
    public ClientLevel f_91073_;
    /** screen */
    public Screen f_91080_;
    /** font */
    public final Font f_91062_ = new Font();
    public int width = 640;
    public int height = 360;
    private final SoundManager soundManager = new SoundManager();
    private final EntityRenderDispatcher renderers = new EntityRenderDispatcher();
    private final Object itemRenderer = new Object();
    private final Object blockRenderer = new Object();
    private final Object resourceManager = new Object();
    private final Object entityModels = new Object();

    /** getInstance: null unless the game was booted for CLIENT */
    public static Minecraft m_91087_() { return instance; }

    public static void start() {
        instance = new Minecraft();
        instance.renderers.fillSkinMap(instance);
    }

    /** setScreen: ScreenEvent.Opening first; a cancelled screen does not open; null closes */
    public void m_91152_(Screen screen) {
        // Null only clears the field here. Minecraft's setScreen(null) opens the title screen when
        // no level is loaded and the death screen for a dead player, and it calls removed() on the
        // old screen.
        if (screen == null) {
            f_91080_ = null;
            return;
        }
        // A new screen set on the opening event is ignored here, while Forge opens the screen the
        // handler put there.
        if (MinecraftForge.EVENT_BUS.post(new ScreenEvent.Opening(screen))) return;
        f_91080_ = screen;
        screen.m_6575_(this, width, height);
    }

    /** getSoundManager */
    public SoundManager m_91106_() { return soundManager; }

    /** getEntityRenderDispatcher */
    public EntityRenderDispatcher m_91290_() { return renderers; }

    /** getItemRenderer */
    public Object m_91291_() { return itemRenderer; }

    /** getBlockRenderer */
    public Object m_91289_() { return blockRenderer; }

    /** getResourceManager */
    public Object m_91098_() { return resourceManager; }

    /** getEntityModels */
    public Object m_167973_() { return entityModels; }

    public void logIn(ServerPlayer player) {
        f_91073_ = new ClientLevel(player.m_9236_().m_46472_());
        f_91074_ = new LocalPlayer(f_91073_, player.m_36316_());
    }

    public void logOut() {
        MinecraftForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingOut());
        f_91074_ = null;
        f_91073_ = null;
        f_91080_ = null;
    }

    public void tick() {
        MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.START));
        if (f_91074_ != null) {
            MinecraftForge.EVENT_BUS.post(new TickEvent.PlayerTickEvent(TickEvent.Phase.START, f_91074_));
            MinecraftForge.EVENT_BUS.post(new TickEvent.PlayerTickEvent(TickEvent.Phase.END, f_91074_));
        }
        MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.END));
    }

    public boolean keyPress(int key) { return f_91080_ != null && f_91080_.m_7933_(key, 0, 0); }

    public boolean click(double x, double y) { return f_91080_ != null && f_91080_.m_6375_(x, y, 0); }

    /** The open screen painted into one frame, the mouse outside the window. */
    public BufferedImage paint() {
        GuiGraphics graphics = new GuiGraphics(width, height);
        if (f_91080_ != null) f_91080_.m_88315_(graphics, -1, -1, 1f);
        return graphics.image();
    }
}
