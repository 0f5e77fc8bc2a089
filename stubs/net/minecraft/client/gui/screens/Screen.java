// Stand-in for Minecraft's Screen: the game, font and size it was opened with; its default mouse
// click and key press answer false.
package net.minecraft.client.gui.screens;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

/**
 * The default key press ignores Escape here, unlike Minecraft, which closes the screen when
 * shouldCloseOnEsc holds.
 */
public abstract class Screen {
    /** minecraft */
    protected Minecraft f_96541_;
    /** font */
    protected Font f_96547_;
    /** width */
    public int f_96543_;
    /** height */
    public int f_96544_;

    protected Screen(Component title) {}

    /** init(Minecraft, width, height): runs the screen's own init */
    public void m_6575_(Minecraft minecraft, int width, int height) {
        f_96541_ = minecraft;
        f_96547_ = minecraft.f_91062_;
        f_96543_ = width;
        f_96544_ = height;
        m_7856_();
    }

    /** init */
    protected void m_7856_() {}

    /** mouseClicked */
    public boolean m_6375_(double mouseX, double mouseY, int button) { return false; }

    /** keyPressed */
    public boolean m_7933_(int key, int scanCode, int modifiers) { return false; }

    /** render */
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {}

    /** isPauseScreen */
    public boolean m_7043_() { return true; }

    /** shouldCloseOnEsc */
    public boolean m_6913_() { return true; }
}
