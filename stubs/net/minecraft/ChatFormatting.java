// Stand-in for Minecraft's ChatFormatting: the text colours OVClasses uses.
package net.minecraft;

public enum ChatFormatting {
    GRAY(0xAAAAAA), DARK_GRAY(0x555555), RED(0xFF5555), YELLOW(0xFFFF55);

    public final int color;

    ChatFormatting(int color) { this.color = color; }
}
