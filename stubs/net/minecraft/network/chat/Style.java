// Stand-in for Minecraft's text Style: colour and bold.
package net.minecraft.network.chat;

public record Style(Integer color, boolean bold) {
    public static final Style EMPTY = new Style(null, false);

    /** withColor(int rgb) */
    public Style m_178520_(int rgb) { return new Style(rgb, bold); }

    /** withBold */
    public Style m_131136_(Boolean value) { return new Style(color, value != null && value); }
}
