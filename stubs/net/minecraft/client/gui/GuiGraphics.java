// Stand-in for Minecraft's GuiGraphics: paints fills, vertical gradients and text into an image of
// the window's size; the pose stack applies to text.
package net.minecraft.client.gui;

import com.mojang.blaze3d.vertex.PoseStack;

import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

public class GuiGraphics {
    private final BufferedImage image;
    private final Graphics2D graphics;
    private final PoseStack pose = new PoseStack();

    public GuiGraphics(int width, int height) {
        image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        graphics = image.createGraphics();
    }

    public BufferedImage image() { return image; }

    /** fill */
    public void m_280509_(int x1, int y1, int x2, int y2, int color) {
        graphics.setColor(new Color(color, true));
        graphics.fillRect(Math.min(x1, x2), Math.min(y1, y2), Math.abs(x2 - x1), Math.abs(y2 - y1));
    }

    /** fillGradient, top colour to bottom colour */
    public void m_280024_(int x1, int y1, int x2, int y2, int top, int bottom) {
        graphics.setPaint(new GradientPaint(0, y1, new Color(top, true), 0, y2, new Color(bottom, true)));
        graphics.fillRect(x1, y1, x2 - x1, y2 - y1);
    }

    /** pose */
    public PoseStack m_280168_() { return pose; }

    /** drawCenteredString */
    public void m_280137_(Font font, String text, int x, int y, int color) { m_280056_(font, text, x - font.m_92895_(text) / 2, y, color, true); }

    /** drawString; the stand-in draws no shadow */
    public int m_280056_(Font font, String text, int x, int y, int color, boolean shadow) {
        Graphics2D text2d = (Graphics2D) graphics.create();
        text2d.transform(pose.current());
        text2d.setFont(font.awt);
        // A colour with no alpha bits draws invisible here; Minecraft's Font draws such text
        // opaque.
        text2d.setColor(new Color(color, true));
        text2d.drawString(text, x, y + font.metrics.getAscent());
        text2d.dispose();
        return x + font.m_92895_(text);
    }
}
