/*
 * Shows one card per available class type, lets the player pick one by mouse or arrow keys, and
 * sends the pick to the server once. m_7856_ computes all of the layout fields from the window
 * size. inCard, inButton and every render method read those fields, so layout must run before
 * input or drawing. Confirming sets `submitted`, calls ClientHooks.markSubmitted so the tick
 * handler in ClientEvents stops reopening the picker, and sends a ChooseClass packet. After that
 * the button is drawn disabled, and card clicks and Enter are no longer handled. Each frame, a
 * per-card hover value eases toward 1 for the hovered or selected card; that value drives the
 * card's lift, glow and border alpha.
 */
package com.lorrelix.ovclasses.client;

import com.lorrelix.ovclasses.ClassType;
import com.lorrelix.ovclasses.net.OVNetwork;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;

/**
 * The class-selection screen shown to a brand-new character. Cards spread across the screen with
 * stat-cap bars, hover lift, an accent glow and a detail panel; the card row is sized to the
 * window width.
 */
public final class ClassSelectScreen extends Screen {

    private static final int BG_TOP       = 0xFF0B0E17;
    private static final int BG_BOTTOM    = 0xFF05070C;
    private static final int CARD_BG      = 0xFF141926;
    private static final int CARD_BG_HOVER= 0xFF1B2231;
    private static final int CARD_BORDER  = 0xFF2A3244;
    private static final int TEXT         = 0xFFE6EAF2;
    private static final int TEXT_DIM     = 0xFF8A93A6;
    private static final int TEXT_FAINT   = 0xFF5A6274;
    /**
     * GAP is the normal spacing between cards; TIGHT_GAP replaces it only when the row would not
     * fit at the normal spacing.
     */
    private static final int GAP          = 10;
    private static final int TIGHT_GAP    = 4;
    private static final int MARGIN       = 24;  // total horizontal margin around the card row
    private static final int MAX_CARD_W   = 112;
    private static final int MIN_CARD_W   = 76;
    private static final int FLOOR_CARD_W = 52;  // smallest a card may be before we give up scaling down

    private final List<ClassType> options = new ArrayList<>();
    /**
     * Indexed by card position, so it is reallocated whenever options is rebuilt to keep the two
     * lengths equal.
     */
    private float[] hover = new float[0];      // per-card hover lift, 0..1
    private int cardW = 104, cardH = 150, cardGap = GAP;
    private int cardsX, cardsY, panelX, panelY, panelW, panelH, buttonX, buttonY, buttonW = 168, buttonH = 22;
    private boolean compact;                   // very short windows drop secondary text
    /**
     * An index into options, with -1 meaning no card chosen; the detail panel and the button both
     * branch on that sentinel.
     */
    private int selected = -1;
    private int hoveredCard = -1;
    /**
     * Once set, it stays true for this screen instance.
     */
    private boolean submitted;

    public ClassSelectScreen() {
        super(Component.m_237113_("Choose Your Path"));
    }

    @Override
    protected void m_7856_() {
        // The option list is rebuilt on every layout pass, so it always reflects the current
        // isAvailable() results.
        options.clear();
        for (ClassType t : ClassType.values()) if (t.isAvailable()) options.add(t);
        if (options.isEmpty()) options.addAll(List.of(ClassType.values()));  // fall back to every class
        hover = new float[options.size()];
        // Compact mode shrinks cards, panel and spacing, and hides the subtitle and stat bars when
        // f_96544_ is under 340.
        compact = this.f_96544_ < 340;

        // --- Fit the card row to the window width. ---
        // First try a normal width; if that doesn't fit, shrink the cards evenly rather than letting
        // them run off the left/right edges.
        cardH = compact ? 112 : 150;
        int gap = GAP;
        // Example: with f_96543_ = 500 and 5 options, the usable width is 476 - 40 = 436, giving
        // 87 px per card; 87*5 + 40 = 475 fits within 476, so the tight pass is skipped.
        int totalWidth = (this.f_96543_ - MARGIN) - (gap * (options.size() - 1)); // target usable width
        // Clamping up to MIN_CARD_W can push the row past the usable width, which is exactly what
        // the check below detects.
        cardW = Math.min(MAX_CARD_W, Math.max(MIN_CARD_W, totalWidth / Math.max(1, options.size())));
        if (cardW * options.size() + (options.size() - 1) * gap > this.f_96543_ - MARGIN) {
            // Too many cards for their preferred width — fit them by shrinking (tighter gaps + narrower).
            gap = TIGHT_GAP;
            totalWidth = (this.f_96543_ - MARGIN) - (gap * (options.size() - 1));
            // Example: with f_96543_ = 500 and 8 options, the first pass clamps 50 up to 76 and
            // overflows at 678; the tight pass gives (476 - 28) / 8 = 56, so the row becomes
            // exactly 476 px wide.
            cardW = Math.max(FLOOR_CARD_W, Math.min(MAX_CARD_W, totalWidth / Math.max(1, options.size())));
        }
        int rowWidth = cardW * options.size() + (gap * (options.size() - 1));
        this.cardGap = gap;
        // If cards hit FLOOR_CARD_W and the row is still wider than the window, this keeps the
        // left edge at x = 2 instead of going negative.
        cardsX = Math.max(2, (this.f_96543_ - rowWidth) / 2);
        cardsY = compact ? 40 : 58;

        panelW = Math.min(rowWidth, 560);
        panelH = compact ? 52 : 72;
        panelX = (this.f_96543_ - panelW) / 2;
        // The panel and the button are stacked below the card row, so their positions depend on
        // cardH and each other.
        panelY = cardsY + cardH + (compact ? 8 : 14);

        buttonX = (this.f_96543_ - buttonW) / 2;
        buttonY = panelY + panelH + (compact ? 8 : 14);
    }

    @Override
    public boolean m_6375_(double mx, double my, int button) {
        // Only left clicks are handled here, and only before a choice is submitted; everything
        // else goes to the default handling.
        if (button != 0 || submitted) return super.m_6375_(mx, my, button);
        for (int i = 0; i < options.size(); i++) {
            if (inCard(i, mx, my)) {
                // The click sound plays only when the selection changes, but a click on the
                // already-selected card is still consumed.
                if (selected != i) { selected = i; playClick(); }
                return true;
            }
        }
        // The button reacts only once a card is selected, matching how renderButton draws it
        // enabled.
        if (selected >= 0 && inButton(mx, my)) { confirm(); return true; }
        return super.m_6375_(mx, my, button);
    }

    @Override
    public boolean m_7933_(int key, int scan, int mods) {
        // Enter is consumed even when nothing is selected, so it never reaches the default key
        // handling.
        if (key == 257 /* enter */ || key == 335 /* kp enter */) {
            if (selected >= 0 && !submitted) confirm();
            return true;
        }
        // Wraps to the last card from no selection or from the first card; for example, with 4
        // options, -1 becomes 3.
        if (key == 263 /* left */) { selected = selected <= 0 ? options.size() - 1 : selected - 1; playClick(); return true; }
        // From no selection or from the last card, the selection wraps to the first card.
        if (key == 262 /* right */) { selected = (selected >= 0 && selected < options.size() - 1) ? selected + 1 : 0; playClick(); return true; }
        // Swallowing Escape keeps it from reaching the default key handling.
        if (key == 256 /* esc */) return true; // no escape from the choice
        return super.m_7933_(key, scan, mods);
    }

    private void confirm() {
        // Guards against a stale index if options was rebuilt to a shorter list.
        if (selected < 0 || selected >= options.size()) return;
        // Setting both flags before sending means a second Enter or click cannot send another
        // packet.
        submitted = true;
        ClientHooks.markSubmitted();
        OVNetwork.CHANNEL.sendToServer(new OVNetwork.ChooseClass(options.get(selected).id()));
        playClick();
    }

    private void playClick() {
        if (this.f_96541_ != null) {
            this.f_96541_.m_91106_().m_120367_(SimpleSoundInstance.m_263171_(SoundEvents.f_12490_, 1.0F));
        }
    }

    // --- geometry ---

    private boolean inCard(int i, double mx, double my) {
        int x = cardX(i);
        // Half-open bounds on the unlifted cardsY, so the hit area does not move when a card lifts
        // on hover.
        return mx >= x && mx < x + cardW && my >= cardsY && my < cardsY + cardH;
    }

    private boolean inButton(double mx, double my) {
        return mx >= buttonX && mx < buttonX + buttonW && my >= buttonY && my < buttonY + buttonH;
    }

    /**
     * Example: with cardsX = 12, cardW = 87 and cardGap = 10, card 2 starts at 12 + 2*97 = 206.
     */
    private int cardX(int i) { return cardsX + i * (cardW + cardGap); }

    // --- rendering ---

    @Override
    public void m_88315_(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        renderBackdrop(g);

        hoveredCard = -1;
        // Cards do not overlap, so at most one index matches.
        for (int i = 0; i < options.size(); i++) if (inCard(i, mouseX, mouseY)) hoveredCard = i;

        renderTitle(g);

        // A larger partialTick moves the hover value further this frame; the cap at 1 keeps the
        // step from exceeding a full jump.
        float speed = Math.min(1f, partialTick * 0.45f);
        for (int i = 0; i < options.size(); i++) {
            // The selected card stays raised even when the mouse leaves it.
            float target = (i == hoveredCard || i == selected) ? 1f : 0f;
            hover[i] = GuiFx.approach(hover[i], target, speed);
            renderCard(g, i, hover[i]);
        }

        renderDetail(g);
        renderButton(g, mouseX, mouseY);

        // The default rendering is drawn last, on top of the custom layout.
        super.m_88315_(g, mouseX, mouseY, partialTick);
    }

    private void renderBackdrop(GuiGraphics g) {
        g.m_280024_(0, 0, f_96543_, f_96544_, BG_TOP, BG_BOTTOM);
        // Accent wash from the focused class, top of the screen.
        int focus = hoveredCard >= 0 ? hoveredCard : selected;
        // Hover takes precedence over selection for the accent wash at the top of the screen.
        if (focus >= 0 && focus < options.size()) {
            // The alpha byte is masked off so GuiFx.argb can fade the wash from 0x1A down to 0.
            int rgb = options.get(focus).accent() & 0xFFFFFF;
            g.m_280024_(0, 0, f_96543_, f_96544_ / 3, GuiFx.argb(0x1A, rgb), GuiFx.argb(0, rgb));
        }
    }

    private void renderTitle(GuiGraphics g) {
        int titleY = compact ? 12 : 20;
        // The push/translate/scale/pop sequence draws the title at 1.6x, centred on the screen;
        // the pop restores normal scale for later drawing.
        g.m_280168_().m_85836_();
        g.m_280168_().m_252880_(f_96543_ / 2f, titleY, 0);
        g.m_280168_().m_85841_(1.6f, 1.6f, 1f);
        g.m_280137_(f_96547_, "CHOOSE YOUR PATH", 0, 0, TEXT);
        g.m_280168_().m_85849_();
        if (!compact) {
            g.m_280137_(f_96547_, "This choice is permanent for this character.", f_96543_ / 2, titleY + 18, TEXT_FAINT);
        }
    }

    private void renderCard(GuiGraphics g, int index, float anim) {
        ClassType type = options.get(index);
        int rgb = type.accent() & 0xFFFFFF;
        boolean isSelected = index == selected;
        // The card rises by up to 4 px as its hover value approaches 1.
        int lift = Math.round(GuiFx.easeOut(anim) * 4f);
        int x = cardX(index), y = cardsY - lift;

        GuiFx.panel(g, x, y, cardW, cardH, anim > 0.05f ? CARD_BG_HOVER : CARD_BG);
        if (anim > 0.02f) GuiFx.glow(g, x + 1, y + 1, cardW - 2, cardH / 2, rgb, Math.round(anim * 46f));

        // Accent stripe along the top edge.
        g.m_280509_(x + 2, y, x + cardW - 2, y + 3, GuiFx.argb(isSelected ? 0xFF : 0xAA, rgb));
        // Goes from 90 to 255 as anim goes from 0 to 1; for example, anim 0.5 gives round(172.5) =
        // 173.
        int borderAlpha = Math.round(90f + anim * 165f);
        GuiFx.border(g, x, y, cardW, cardH, isSelected ? GuiFx.argb(0xFF, rgb) : (anim > 0.02f ? GuiFx.argb(borderAlpha, rgb) : CARD_BORDER));

        // Header name (wrapped to the card width).
        int textY = y + 14;
        // Name lines are stacked 11 px apart, and the divider follows the last line.
        for (String line : wrapName(type.displayName())) {
            g.m_280137_(f_96547_, line, x + cardW / 2, textY, isSelected ? TEXT : 0xFFCBD3E1);
            textY += 11;
        }
        // Accent divider.
        g.m_280509_(x + cardW / 2 - 12, textY + 3, x + cardW / 2 + 12, textY + 4, GuiFx.argb(0x78, rgb));

        // System tag (wrapped), anchored near the bottom of the card.
        int sysY = y + cardH - (compact ? 22 : 30);
        // Anchored from the card's bottom edge, 30 px up (22 px in compact mode), so it stays
        // clear of the name regardless of how the name wraps.
        for (String line : wrapToWidth(type.systemName(), cardW - 12)) {
            g.m_280137_(f_96547_, line, x + cardW / 2, sysY, TEXT_FAINT);
            sysY += 10;
        }

        // Stat-cap bars for classes that have them.
        if (!compact && type.dbrCapPercents() != null) {
            // The bars start 52 px below the card top, one 11 px row per cap.
            renderMiniCaps(g, type, x + 8, y + 52, cardW - 16, rgb);
        }
    }

    private void renderMiniCaps(GuiGraphics g, ClassType type, int x, int y, int w, int rgb) {
        int[] caps = type.dbrCapPercents();
        if (caps == null) return;
        String[] labels = {"PWR", "RES", "CON", "SPI"};
        for (int i = 0; i < caps.length; i++) {
            int rowY = y + i * 11;
            g.m_280056_(f_96547_, labels[i], x, rowY, TEXT_FAINT, false);
            int barX = x + 20; int barW = w - 20;
            // Caps are treated as percentages; 75 becomes a fill fraction of 0.75.
            GuiFx.statBar(g, barX, rowY + 2, barW, 3, caps[i] / 100f, rgb);
        }
    }

    private void renderDetail(GuiGraphics g) {
        GuiFx.panel(g, panelX, panelY, panelW, panelH, GuiFx.argb(0x8C, 0x000000));
        // With nothing selected, the border uses a fixed neutral colour at a lower alpha.
        int accent = selected >= 0 ? options.get(selected).accent() & 0xFFFFFF : 0x2A3244;
        GuiFx.border(g, panelX, panelY, panelW, panelH, GuiFx.argb(selected >= 0 ? 0x78 : 0x3C, accent));

        if (selected < 0) {
            g.m_280137_(f_96547_, "Select a class to see what it plays like.", f_96543_ / 2, panelY + panelH / 2 - 4, TEXT_DIM);
            return;
        }
        ClassType type = options.get(selected);
        int y = panelY + 8;
        int maxLines = compact ? 3 : 4;
        String[] desc = type.description();
        // At most 4 description lines are shown (3 when compact), with the first line brighter
        // than the rest.
        for (int i = 0; i < desc.length && i < maxLines; i++) {
            g.m_280056_(f_96547_, desc[i], panelX + 10, y, (i == 0) ? TEXT : TEXT_DIM, false);
            y += 11;
        }
    }

    private void renderButton(GuiGraphics g, int mouseX, int mouseY) {
        // The button is enabled only with a selection that has not yet been sent.
        boolean enabled = selected >= 0 && !submitted;
        boolean hovered = enabled && inButton(mouseX, mouseY);
        int rgb = selected >= 0 ? options.get(selected).accent() & 0xFFFFFF : 0x39415400;
        if (enabled) {
            GuiFx.panel(g, buttonX, buttonY, buttonW, buttonH, GuiFx.argb(hovered ? 0xEB : 0xBE, rgb));
            GuiFx.border(g, buttonX, buttonY, buttonW, buttonH, GuiFx.argb(0xFF, GuiFx.lighten(rgb, 0.4f)));
        } else {
            GuiFx.panel(g, buttonX, buttonY, buttonW, buttonH, 0xFF161B27);
            GuiFx.border(g, buttonX, buttonY, buttonW, buttonH, CARD_BORDER);
        }
        // The label follows the three states: submitted, nothing selected, or a pending choice.
        String label = submitted ? "Binding…" : (selected < 0 ? "Choose a class" : "Become " + options.get(selected).displayName());
        int textColor = enabled ? 0xFF0B0E17 : TEXT_FAINT;
        // Vertically centres 8 px text; with buttonH = 22, that is 7 px below buttonY.
        g.m_280137_(f_96547_, label, f_96543_ / 2, buttonY + (buttonH - 8) / 2, textColor);
    }

    /** Wrap a name into lines that fit the card width (names can be longer than a card). */
    private List<String> wrapName(String name) {
        // Leaves 4 px of padding on each side of the card.
        return wrapToWidth(name, cardW - 8);
    }

    /** Generic word-wrap to a maximum pixel width (single word longer than the limit is kept whole). */
    private List<String> wrapToWidth(String text, int maxWidth) {
        List<String> out = new ArrayList<>();
        // Text that already fits is returned as a single line without splitting.
        if (f_96547_.m_92895_(text) <= maxWidth) { out.add(text); return out; }
        StringBuilder line = new StringBuilder();
        for (String word : text.split(" ")) {
            String candidate = line.length() == 0 ? word : line + " " + word;
            // The length check keeps a word that is wider than the limit whole on its own line,
            // rather than producing an empty line before it.
            if (f_96547_.m_92895_(candidate) > maxWidth && line.length() > 0) {
                out.add(line.toString());
                line = new StringBuilder(word);
            } else {
                line = new StringBuilder(candidate);
            }
        }
        // Flushes the last partial line, which the loop never adds itself.
        if (line.length() > 0) out.add(line.toString());
        return out;
    }

    @Override
    public boolean m_7043_() { return false; }

    @Override
    public boolean m_6913_() { return false; }
}
