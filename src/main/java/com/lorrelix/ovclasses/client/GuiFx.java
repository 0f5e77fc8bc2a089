package com.lorrelix.ovclasses.client;

import net.minecraft.client.gui.GuiGraphics;

/**
 * Small shared drawing/animation primitives for GUI screens, so screens can draw
 * soft panels and glows without repeating fill math.
 */
public final class GuiFx {

    private GuiFx() {}

    /** Builds an ARGB int from a 0–255 alpha over an RGB color. */
    public static int argb(int alpha, int rgb) {
        // Alpha is clamped so out-of-range values cannot spill into other bits; argb(300,
        // 0x112233) gives 0xFF112233.
        return (Math.max(0, Math.min(255, alpha)) << 24) | (rgb & 0x00FFFFFF);
    }

    /** Blends {@code rgb} toward white by {@code t} (0..1). */
    public static int lighten(int rgb, float t) {
        int r = (rgb >> 16) & 0xFF, g = (rgb >> 8) & 0xFF, b = rgb & 0xFF;
        // With t = 0.5, a channel of 100 becomes 100 + 155 × 0.5 = 177 once truncated.
        r = (int) (r + (255 - r) * t);
        g = (int) (g + (255 - g) * t);
        b = (int) (b + (255 - b) * t);
        // Alpha is dropped here; wrap the result in argb before drawing.
        return (r << 16) | (g << 8) | b;
    }

    /** Cubic ease-out for 0..1 animation progress. */
    public static float easeOut(float t) {
        float clamped = Math.max(0f, Math.min(1f, t));
        float inv = 1f - clamped;
        // Progress 0.5 gives 1 − 0.5³ = 0.875, so most of the motion comes early.
        return 1f - inv * inv * inv;
    }

    /** Moves a current value toward a target by a fraction of the remaining distance per call. */
    public static float approach(float current, float target, float speed) {
        float delta = target - current;
        // Snapping within 0.001 lets the value reach the target exactly instead of closing in
        // forever.
        if (Math.abs(delta) < 0.001f) return target;
        // A speed of 1 or more jumps straight to the target; a negative speed moves away from it.
        return current + delta * Math.min(1f, speed);
    }

    /** Fills a soft (corner-cut) rounded panel. */
    public static void panel(GuiGraphics g, int x, int y, int w, int h, int light) {
        if (w <= 0 || h <= 0) return;
        // The middle strip spans the full height and the side strips are inset 2 px, so the outer
        // corner pixels stay empty.
        g.m_280509_(x + 2, y, x + w - 2, y + h, light);
        g.m_280509_(x, y + 2, x + 2, y + h - 2, light);
        g.m_280509_(x + w - 2, y + 2, x + w, y + h - 2, light);
        // These single pixels round each corner; each corner's outermost pixel is left empty.
        g.m_280509_(x + 1, y + 1, x + 2, y + 2, light);
        g.m_280509_(x + w - 2, y + 1, x + w - 1, y + 2, light);
        g.m_280509_(x + 1, y + h - 2, x + 2, y + h - 1, light);
        g.m_280509_(x + w - 2, y + h - 2, x + w - 1, y + h - 1, light);
    }

    /** Strokes a soft (corner-cut) rounded panel outline. */
    public static void border(GuiGraphics g, int x, int y, int w, int h, int c) {
        if (w <= 0 || h <= 0) return;
        g.m_280509_(x + 2, y, x + w - 2, y + 1, c);
        g.m_280509_(x + 2, y + h - 1, x + w - 2, y + h, c);
        g.m_280509_(x, y + 2, x + 1, y + h - 2, c);
        g.m_280509_(x + w - 1, y + 2, x + w, y + h - 2, c);
        g.m_280509_(x + 1, y + 1, x + 2, y + 2, c);
        g.m_280509_(x + w - 2, y + 1, x + w - 1, y + 2, c);
        g.m_280509_(x + 1, y + h - 2, x + 2, y + h - 1, c);
        g.m_280509_(x + w - 2, y + h - 2, x + w - 1, y + h - 1, c);
    }

    /** A vertical gradient from a color to a transparent tone of itself. */
    public static void glow(GuiGraphics g, int x, int y, int w, int h, int rgb, int topAlpha) {
        g.m_280024_(x, y, x + w, y + h, argb(topAlpha, rgb), argb(0, rgb));
    }

    /** A recessed stat track with a filled gradient bar (at least one pixel wide). */
    public static void statBar(GuiGraphics g, int x, int y, int w, int h, float pct, int rgb) {
        g.m_280509_(x, y, x + w, y + h, argb(90, 0x000000));
        // Width 100 at 0.004 truncates to 0 and is raised to 1, so an empty stat still shows a
        // sliver.
        int fill = Math.max(1, (int) (w * Math.max(0f, Math.min(1f, pct))));
        g.m_280024_(x, y, x + fill, y + h, argb(255, rgb), argb(255, lighten(rgb, 0.35f)));
    }
}
