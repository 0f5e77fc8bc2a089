package com.lorrelix.ovclasses.client;

import com.lorrelix.ovclasses.ClassData;
import com.lorrelix.ovclasses.ClassType;
import com.lorrelix.ovclasses.net.OVNetwork;

import javax.annotation.Nullable;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.client.event.ScreenEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Client-side guardian. Drives three flows:
 *
 *   1. class selection     — keep a brand-new character on the selection screen until they pick;
 *   2. DBR creation        — re-open DBR's character creation if they drift away mid-creation;
 *   3. foreign gate        — cancel other mods' screens that the current class may not use.
 *
 * Foreign screens are detected by class-name prefix (e.g. {@link #DBR_GUI}) so this never
 * imports DBR classes — the mod remains a soft dependency.
 */
@Mod.EventBusSubscriber(modid = "ovclasses", value = Dist.CLIENT)
public final class ClientEvents {

    /** DBR's GUI package (prefix). Matched by name so we never hard-reference DBR classes. */
    private static final String DBR_GUI = "medrado.dbrebirth.gui.";
    /** Cursed Fate's GUI package (prefix). */
    private static final String CURSED_FATE_GUI = "cursedfate.client.gui.";
    /** Solo Leveling's GUI package (prefix). */
    private static final String SOLO_LEVELING_GUI = "net.solocraft.client.gui.";
    /** Palladium's GUI package (prefix). */
    private static final String PALLADIUM_GUI = "net.threetag.palladium.client.screen.";
    /** Ticks between reopen requests while no screen is open. */
    private static final int REOPEN_INTERVAL = 5;

    private static int reopenCooldown;

    private ClientEvents() {}

    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent event) {
        // Runs once per tick, at the end phase.
        if (event.phase != TickEvent.Phase.END) return;
        Minecraft mc = Minecraft.m_91087_();
        // Does nothing until both the player and the world exist, e.g. not on the title screen or
        // while connecting.
        if (mc.f_91074_ == null || mc.f_91073_ == null) return;

        // Acts only when no screen is open. Any screen the player opens, including one allowed by
        // the gate below, pauses the reopen logic.
        if (ClientHooks.inSelectionFlow() && mc.f_91080_ == null) {
            if (ClientHooks.stage() == ClassData.Stage.AWAITING_CHOICE) {
                // Open our picker unless a choice has already been sent.
                if (ClientHooks.awaitingChoice()) ClientHooks.openSelectScreen();
                return;
            }
            if (ClientHooks.stage() == ClassData.Stage.IN_DBR_CREATION) {
                // Mid-creation: open DBR's character creation ourselves.
                ClientHooks.openDbrCharacterCreation();
                return;
            }
            // IN_TECH_CHOICE: ask the server to reopen the current step, throttled.
            if (reopenCooldown > 0) { reopenCooldown--; return; }
            reopenCooldown = REOPEN_INTERVAL;
            OVNetwork.CHANNEL.sendToServer(new OVNetwork.RequestReopen());
            return;
        }
        // Leaving the flow, or having any screen open, resets the throttle. The next gap then
        // sends a request at once.
        reopenCooldown = 0;
    }

    @SubscribeEvent
    public static void onLoggingOut(ClientPlayerNetworkEvent.LoggingOut event) {
        reopenCooldown = 0;
        // Clears the cached class and stage so the guards don't act on the previous connection.
        ClientHooks.reset();
    }

    /** HIGH priority: runs before other mods' screen-open handlers so we can cancel them first. */
    @SubscribeEvent(priority = EventPriority.HIGH)
    public static void onScreenOpening(ScreenEvent.Opening event) {
        Screen next = event.getNewScreen();
        if (next == null) return;
        // Our own picker is never gated.
        if (next instanceof ClassSelectScreen) return;

        String screenClassName = next.getClass().getName();
        ClassType clientClass = ClientHooks.clientClass();

        // --- DBR's GUI ---
        if (screenClassName.startsWith(DBR_GUI)) {
            // Block all DBR screens for any class that doesn't use DBR.
            if (!allowsDbr(clientClass)) {
                event.setCanceled(true);
            }
            return;
        }

        // --- Cursed Fate's GUI: only Sorcerer, and not while the technique choice is pending ---
        if (screenClassName.startsWith(CURSED_FATE_GUI)) {
            // A null class fails this check too, so Cursed Fate screens are blocked before any
            // class is assigned.
            if (clientClass != ClassType.SORCERER
                    || ClientHooks.stage() == ClassData.Stage.IN_TECH_CHOICE) {
                event.setCanceled(true);
            }
            return;
        }

        // --- Solo Leveling's GUI: only Hunter ---
        if (screenClassName.startsWith(SOLO_LEVELING_GUI)) {
            if (clientClass == ClassType.HUNTER) return;
            event.setCanceled(true);
            return;
        }

        // --- Palladium's GUI: only Hero ---
        if (screenClassName.startsWith(PALLADIUM_GUI)) {
            if (clientClass == ClassType.HERO) return;
            // Screens outside the four prefixes pass through untouched.
            event.setCanceled(true);
        }
    }

    private static boolean allowsDbr(@Nullable ClassType clientClass) {
        return clientClass != null && clientClass.usesDbr();
    }
}
