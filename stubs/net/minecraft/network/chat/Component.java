// Stand-in for Minecraft's chat Component: plain text with a style and appended siblings.
package net.minecraft.network.chat;

public interface Component {
    /** literal */
    static MutableComponent m_237113_(String text) { return new MutableComponent(text); }

    /** empty */
    static MutableComponent m_237119_() { return new MutableComponent(""); }

    /** The plain text of this component and its siblings. */
    String getString();

    Style getStyle();
}
