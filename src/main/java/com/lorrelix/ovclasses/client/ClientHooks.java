package com.lorrelix.ovclasses.client;

import com.lorrelix.ovclasses.ClassData;
import com.lorrelix.ovclasses.ClassType;
import com.lorrelix.ovclasses.OVClasses;
import com.lorrelix.ovclasses.compat.SoloAttributes;

import javax.annotation.Nullable;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;

/**
 * Client-side cache of the local player's class and selection stage, plus the screen hooks
 * that act on it.
 */
public final class ClientHooks {

    private static String classId = "";
    private static ClassData.Stage stage = ClassData.Stage.UNSET;
    private static boolean submitted;  // hide the picker once a choice was sent, so it can't loop

    private ClientHooks() {}

    /** The locally-known chosen class, or {@code null} if the player hasn't been assigned one yet. */
    @Nullable
    public static ClassType clientClass() {
        // An empty or unknown id maps through byId. The Javadoc says that means null.
        return ClassType.byId(classId);
    }

    public static ClassData.Stage stage() {
        return stage;
    }

    /** True while the native class-selection screen should be up. */
    public static boolean awaitingChoice() {
        return stage == ClassData.Stage.AWAITING_CHOICE && !submitted;
    }

    /** True while the class-selection flow still needs the player (any guided stage). */
    public static boolean inSelectionFlow() {
        return stage == ClassData.Stage.AWAITING_CHOICE
                || stage == ClassData.Stage.IN_DBR_CREATION
                || stage == ClassData.Stage.IN_TECH_CHOICE;
    }

    public static void markSubmitted() {
        submitted = true;
    }

    /** Cache the server's view of the local player's class data and react to it. */
    public static void setClientState(String id, String stageName) {
        classId = id == null ? "" : id;
        // The stage comes from the server's name string. How an unknown name maps is up to byName.
        stage = ClassData.Stage.byName(stageName);
        // Keep `submitted` only while still awaiting a choice with no class assigned.
        if (stage != ClassData.Stage.AWAITING_CHOICE || !classId.isEmpty()) {
            submitted = false;
        }
        // Drive the renderer swap and the Solo Leveling HUD from the server-synced id.
        ClassType ct = clientClass();
        boolean hunter = ct == ClassType.HUNTER;
        // The DBR renderer swap applies to Heroes only.
        DbrRendererSwap.apply(ct == ClassType.HERO);
        SoloHudSuppressor.apply(hunter);
        SoloAttributes.setClientHunter(hunter);
        // Once past the choice, close a leftover picker right away; other screens are left alone.
        if (!awaitingChoice()) {
            Minecraft mc = Minecraft.m_91087_();
            if (mc.f_91080_ instanceof ClassSelectScreen) {
                mc.m_91152_(null);
            }
        }
    }

    /** Reset on logout so a different character on the same install isn't shown stale data. */
    public static void reset() {
        classId = "";
        stage = ClassData.Stage.UNSET;
        submitted = false;
        // Clear the client-side compat state as well.
        SoloHudSuppressor.reset();
        SoloAttributes.setClientHunter(false);
        DbrRendererSwap.reset();
    }

    /** Open our class-selection screen. */
    public static void openSelectScreen() {
        // Opening the picker clears any earlier submission so that it accepts a new choice.
        submitted = false;
        Minecraft.m_91087_().m_91152_(new ClassSelectScreen());
    }

    /**
     * Open DBR's own character-creation screen. Reflective so OVClasses never links DBR classes
     * directly.
     */
    public static void openDbrCharacterCreation() {
        try {
            // Looked up by name so DBR stays an optional dependency. If DBR is absent, this throws
            // ClassNotFoundException and is only logged.
            Class<?> cls = Class.forName("medrado.dbrebirth.gui.CharacterCreation");
            Object instance = cls.getDeclaredConstructor().newInstance();
            // The instance is only shown if it is a Screen; otherwise it is dropped quietly.
            if (instance instanceof Screen screen) {
                Minecraft.m_91087_().m_91152_(screen);
            }
        } catch (ClassNotFoundException e) {
            OVClasses.LOGGER.warn("[ovclasses] Dragon Block Rebirth not installed; cannot open character creation");
        } catch (Throwable t) {
            OVClasses.LOGGER.error("[ovclasses] could not open DBR character creation", t);
        }
    }
}
