// Stand-in for Minecraft's Font: measures and draws with one java.awt face, a plain 9-pixel
// sans-serif standing in for the game's own glyphs.
package net.minecraft.client.gui;

import java.awt.FontMetrics;
import java.awt.image.BufferedImage;

public class Font {
    public final java.awt.Font awt = new java.awt.Font(java.awt.Font.SANS_SERIF, java.awt.Font.PLAIN, 9);
    public final FontMetrics metrics = new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB).createGraphics().getFontMetrics(awt);

    /** width */
    public int m_92895_(String text) { return metrics.stringWidth(text); }
}
