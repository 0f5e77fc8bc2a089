package com.lorrelix.ovclasses.client;

import com.lorrelix.ovclasses.OVClasses;

import java.util.ArrayList;
import java.util.List;

import net.minecraftforge.common.MinecraftForge;

/**
 * Hides SoloCraft's HUD overlays from a Hero and restores them for a Hunter.
 *
 * <p>The overlays' static Forge event-bus listeners are unregistered for a Hero and
 * re-registered for a Hunter, applied live with no edit to SoloCraft.</p>
 *
 * <p>Listeners are identified by SoloCraft class name and resolved with
 * {@code Class.forName}, so a renamed or removed SoloCraft HUD simply isn't suppressed
 * while the rest still are — nothing crashes.</p>
 */
public final class SoloHudSuppressor {

    /** SoloCraft hunter-HUD listeners removed for a Hero. */
    private static final String[] OVERLAY_CLASSES = {
            "net.solocraft.client.screens.MPOverlayOverlay",
            "net.solocraft.client.screens.MPOnlyOverlayOverlay",
            "net.solocraft.client.screens.DisplayOverlay",
            "net.solocraft.client.screens.ClassPassivesOverlay",
            "net.solocraft.client.screens.QuestsOverlayOverlay",
            "net.solocraft.client.screens.NewDailyQuestOverlay",
            "net.solocraft.client.screens.ShadowSoldierCounterOverlay",
            "net.solocraft.client.screens.TankerHudOverlay",
            "net.solocraft.client.screens.PunishmentRemainingTimeOverlay",
            "net.solocraft.client.screens.OverlayPanelWelcomeOverlay",
            "net.solocraft.client.screens.DungeonBuilderHudOverlay",
            "net.solocraft.client.screens.AntaresRuinOverlay",
            "net.solocraft.client.screens.BlueFlameMonarchGUIOverlay",
            "net.solocraft.client.screens.CeismicslashbarOverlay",
            "net.solocraft.client.screens.FireChargeOverlay",
            "net.solocraft.client.screens.FrostArchitectureRadialOverlay",
            "net.solocraft.client.screens.FrozenOverlayOverlay",
            "net.solocraft.client.screens.GrandMageOverlayOverlay",
            "net.solocraft.client.screens.Impactfr1Overlay",
            "net.solocraft.client.screens.Impactfr4Overlay",
            "net.solocraft.client.screens.Impactfr12Overlay",
            "net.solocraft.client.screens.Impactfr13Overlay",
            "net.solocraft.client.screens.LiuChargeOverlay",
            "net.solocraft.client.screens.LiuExecutionImpactRenderer",
            "net.solocraft.client.screens.MageQTEOverlay",
            "net.solocraft.client.screens.SungIlHwanVfxOverlay",
            "net.solocraft.client.screens.UsedParalyzeOverlay",
            "net.solocraft.DisableHealthbar",
            "net.solocraft.DisableHungerBar",
            "net.solocraft.DisableArmorBar",
            "net.solocraft.DisableLevelBar",
            "net.solocraft.DisableCrosshair",
            "net.solocraft.TirarCoracaoHUD",
    };

    private static List<Class<?>> resolved;
    private static boolean suppressed;

    private SoloHudSuppressor() {}

    /** Hide the SoloCraft HUD for a Hero, restore it for a Hunter. */
    public static void apply(boolean hunter) {
        if (hunter) restore();
        else suppress();
    }

    /**
     * Synchronized so that concurrent callers fill the cache only once; later calls reuse the same
     * list.
     */
    private static synchronized List<Class<?>> resolve() {
        if (resolved != null) return resolved;
        List<Class<?>> found = new ArrayList<>();
        for (String name : OVERLAY_CLASSES) {
            try {
                // Class.forName also initializes each class, so any static setup in SoloCraft runs
                // on the first suppress.
                found.add(Class.forName(name));
            } catch (Throwable ignore) {
                // absent in this SoloCraft build (renamed/removed) — that HUD simply isn't suppressed
            }
        }
        // The cache is kept even when empty, so a missing SoloCraft is looked up only once.
        resolved = found;
        if (found.isEmpty()) {
            OVClasses.LOGGER.debug("[ovclasses] no SoloCraft HUD classes found; nothing to suppress");
        }
        return resolved;
    }

    private static void suppress() {
        if (suppressed) return;
        List<Class<?>> classes = resolve();
        // Leaving the flag false when there is nothing to remove means a later restore does
        // nothing.
        if (classes.isEmpty()) return;
        int removed = 0;
        for (Class<?> clazz : classes) {
            try {
                MinecraftForge.EVENT_BUS.unregister(clazz);
                removed++;
            } catch (Throwable t) {
                OVClasses.LOGGER.debug("[ovclasses] could not unregister {}", clazz.getName(), t);
            }
        }
        // Set even if some unregisters failed, so restore re-registers every resolved class,
        // including ones never removed.
        suppressed = true;
        OVClasses.LOGGER.info("[ovclasses] SoloCraft HUD suppressed ({} listeners removed)", removed);
    }

    private static void restore() {
        // Without this guard a Hunter on a client that was never suppressed would register every
        // listener a second time.
        if (!suppressed) return;
        for (Class<?> clazz : resolve()) {
            try {
                MinecraftForge.EVENT_BUS.register(clazz);
            } catch (Throwable t) {
                OVClasses.LOGGER.debug("[ovclasses] could not re-register {}", clazz.getName(), t);
            }
        }
        suppressed = false;
        OVClasses.LOGGER.info("[ovclasses] SoloCraft HUD restored");
    }

    /** Restores the SoloCraft HUD if it is currently suppressed. */
    public static void reset() {
        // Has the same effect as apply(true).
        restore();
    }
}
