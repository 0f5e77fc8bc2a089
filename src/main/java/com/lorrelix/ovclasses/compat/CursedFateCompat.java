package com.lorrelix.ovclasses.compat;

import com.lorrelix.ovclasses.ClassData;
import com.lorrelix.ovclasses.ClassType;
import com.lorrelix.ovclasses.OVClasses;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.LevelAccessor;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * All Cursed Fate interplay, in one place.
 *
 * <p>Cursed Fate's progression (level, the four "mastery" stats, technique)
 * lives in its player variables and is read and written reflectively. This
 * class clamps that progression, drives the technique choice through the
 * companion chooser mod's {@code /techlist} command, strips the chooser's
 * {@code cursedfatechoosetech:techbook} item and sets Cursed Fate's world
 * {@code DamageMultiplier}.
 */
public final class CursedFateCompat {

    /**
     * Mod id checked through Forge's ModList; every other Cursed Fate call in this class leans on
     * it to decide whether the command path or the reflective path applies.
     */
    public static final String MOD_ID = "cursedfate";

    /** Companion mod that provides the technique chooser. */
    public static final String CHOOSER_MOD_ID = "cursedfatechoosetech";

    /** Persistent-data flag for a pending technique selection. */
    public static final String KEY_SELECTED_TECH = "SelectedTech";

    /** Persistent-data flag the chooser mod checks before granting its techbook. */
    public static final String KEY_RECEIVED_CHOOSER = "ReceivedTechChooser";

    /** Techbook item granted by the chooser mod. */
    public static final ResourceLocation TECHBOOK =
            new ResourceLocation("cursedfatechoosetech", "techbook");

    /** Technique values that mean "no technique". */
    public static final String TECHNIQUE_NONE = "None";
    /**
     * A technique stored as a literal pair of double quotes also counts as no technique, alongside
     * the empty string, null and "None".
     */
    public static final String TECHNIQUE_DEFAULT = "\"\"";

    /** Upper bound for the level used when clamping masteries and XP targets. */
    public static final double HARD_CAP = 100.0;

    /** The level variable. */
    public static final String KEY_LEVEL = "Level";

    /** Cursed Fate's level-up XP pool. */
    private static final String KEY_XP = "xp";

    /** The XP target for the next level; {@link #clampProgression} never lets it
     *  fall below {@link #requiredXpForLevel} for the player's level. */
    private static final String KEY_XP_MAX = "xpMaxLevel";

    /** Next-level XP target: {@code floor(XP_BASE * XP_RATIO^(level - 1))}. */
    private static final double XP_BASE = 100.0;
    /**
     * Growth per level of the next-level XP target. For example level 1 gives 100, level 2 gives
     * floor(110.5) = 110, and level 100 gives floor(100 * 1.105^99).
     */
    private static final double XP_RATIO = 1.105;

    /** The four mastery stats that clamp to the level. */
    public static final String[] MASTERY_KEYS = {
            "CEMastery", "StrengthMastery", "WeaponMastery", "InnateMastery"
    };

    /** Package of the chooser mod's menus. Any open container whose class is in
     *  here is the picker. */
    private static final String PICKER_MENU_PACKAGE =
            "net.lilchief.cursedfatechoosetech.world.inventory.";

    /** Cursed Fate's player variables. All reads/writes are reflective. */
    private static final McreatorVars VARS =
            new McreatorVars("cursedfate.network.CursedfateModVariables");

    /** Cursed Fate's world-state class, holding a {@code DamageMultiplier}
     *  field. Separate from the per-player variables above. */
    private static final String MAP_VARS_CLASS =
            "cursedfate.network.CursedfateModVariables$MapVariables";
    /** Field on {@link #MAP_VARS_CLASS}: the damage multiplier. */
    private static final String KEY_DAMAGE_MULTIPLIER = "DamageMultiplier";

    /** Reflection cache for the world MapVariables / its DamageMultiplier field. */
    private static boolean mapVarsResolved;
    /**
     * These three are set once by resolveMapVars. damageMultiplierField stays null unless every
     * lookup succeeded and the field is a double, so a non-null field also means both methods are
     * set.
     */
    @Nullable private static Method mapVarsGet;
    @Nullable private static Method mapVarsSync;
    @Nullable private static Field damageMultiplierField;

    private CursedFateCompat() {}

    public static boolean isLoaded() {
        // ModList.get() can be null early in loading. Checking it first makes this report false
        // there instead of failing.
        return ModList.get() != null && ModList.get().isLoaded(MOD_ID);
    }

    /** True when Cursed Fate's companion technique-chooser mod is installed. */
    public static boolean isChooserLoaded() {
        return ModList.get() != null && ModList.get().isLoaded(CHOOSER_MOD_ID);
    }

    /** Raw technique string (empty/{@code ""}/{@code "None"}/null = no technique). */
    public static String getTechnique(Player player) {
        // Missing variables read as the empty string, which isInert treats as no technique.
        return VARS.getString(player, "Technique", "");
    }

    /** True when the player has no meaningful technique. */
    public static boolean isInert(String technique) {
        return technique == null || technique.isEmpty()
                || technique.equals(TECHNIQUE_DEFAULT)
                || technique.equals(TECHNIQUE_NONE);
    }

    /**
     * {@code [Level, CEMastery, StrengthMastery, WeaponMastery, InnateMastery]},
     * or null if the player has no variables or any value can't be read.
     */
    @Nullable
    public static double[] readLevelAndMasteries(Player player) {
        // One variables instance serves every read below, so all five values come from the same
        // object.
        Object vars = VARS.instance(player);
        if (vars == null) {
            return null;
        }
        // The layout is index 0 for the level, then indices 1..4 in MASTERY_KEYS order. It is all
        // or nothing: a single unreadable value returns null rather than a partly filled array.
        double[] out = new double[1 + MASTERY_KEYS.length];
        Double level = VARS.readDouble(vars, KEY_LEVEL);
        if (level == null) {
            return null;
        }
        out[0] = level;
        for (int i = 0; i < MASTERY_KEYS.length; i++) {
            Double m = VARS.readDouble(vars, MASTERY_KEYS[i]);
            if (m == null) {
                return null;
            }
            out[i + 1] = m;
        }
        return out;
    }

    /**
     * Lowers every mastery above the player's level (bounded to
     * {@code [1, HARD_CAP]}) and raises {@code xpMaxLevel} to at least the
     * next-level target for that level. Server side only; all changes are
     * written in one batch.
     *
     * <p>Returns true if a mastery was lowered.
     */
    public static boolean clampProgression(ServerPlayer player) {
        // Level.isClientSide. Only the server copy is clamped; a client call does nothing and
        // returns false.
        if (player == null || player.m_9236_().m_5776_()) {
            return false;
        }
        Object vars = VARS.instance(player);
        if (vars == null) {
            return false;
        }
        Double level = VARS.readDouble(vars, KEY_LEVEL);
        if (level == null) {
            return false;
        }

        // Key/value pairs, laid out flat and in order, for a single writeInto call.
        List<Object> writes = new ArrayList<>();
        boolean lowered = false;
        // Masteries may not exceed the level (itself bounded by HARD_CAP).
        double masteryCeiling = Math.min(Math.max(level, 1.0), HARD_CAP);
        for (String key : MASTERY_KEYS) {
            Double m = VARS.readDouble(vars, key);
            // Written as !(m <= ceiling) so that NaN also counts as too high and gets replaced by
            // the ceiling. For example level 0 gives ceiling 1, so a mastery of 5 is lowered to 1.
            if (m != null && !(m <= masteryCeiling)) {
                writes.add(key);
                writes.add(masteryCeiling);
                lowered = true;
            }
        }
        Double xpMax = VARS.readDouble(vars, KEY_XP_MAX);
        // Uses the raw level. requiredXpForLevel clamps it to [1, HARD_CAP] itself.
        double required = requiredXpForLevel(level);
        // The target is only ever raised, never lowered. An unreadable target is left alone.
        // Raising it does not count toward the return value.
        if (xpMax != null && xpMax < required) {
            writes.add(KEY_XP_MAX);
            writes.add(required);
        }
        if (!writes.isEmpty()) {
            VARS.writeInto(player, vars, writes.toArray());
        }
        return lowered;
    }

    /** The XP a player of {@code level} needs for their next level-up. The level
     *  is clamped to {@code [1, HARD_CAP]} and the result floored at
     *  {@link #XP_BASE}. */
    public static double requiredXpForLevel(double level) {
        // Level 250 is treated as 100 and level -3 as 1. The subtraction makes level 1 the
        // exponent 0, which gives exactly XP_BASE.
        double l = Math.min(Math.max(level, 1.0), HARD_CAP) - 1.0;
        // Math.max keeps the result at least XP_BASE. With the level clamped, the floor alone
        // already reaches 100 at level 1.
        return Math.max(XP_BASE, Math.floor(XP_BASE * Math.pow(XP_RATIO, l)));
    }

    /**
     * Arms the technique choice for {@code player}: clears the
     * pending-selection flag, forces the technique to {@code "None"} and
     * snapshots it so {@link #hasChosenTechnique} later detects the choice.
     */
    public static void armTechniqueChoice(ServerPlayer player) {
        // Removes the pending-selection flag from persistent data before the reset.
        player.getPersistentData().m_128473_(KEY_SELECTED_TECH);
        // This must come before the snapshot. Otherwise the snapshot would record the old
        // technique, and keeping it would look like a new choice.
        forceNone(player);
        // Snapshot the starting (None) so a later change is detectable.
        ClassData.setTechSnapshot(player, getTechnique(player));
    }

    /** True while the chooser mod's picker screen is open, identified by the
     *  package of the player's current container class. */
    public static boolean isPickerOpen(ServerPlayer player) {
        // containerMenu compared with inventoryMenu: the player's own inventory is never the
        // picker, even though it is always open.
        AbstractContainerMenu menu = player.f_36096_;
        return menu != null && menu != player.f_36095_
                && menu.getClass().getName().startsWith(PICKER_MENU_PACKAGE);
    }

    /** True when the player carries a real technique that differs from the
     *  snapshot taken when the choice was armed. */
    public static boolean hasChosenTechnique(Player player) {
        String t = getTechnique(player);
        if (isInert(t)) {
            return false;
        }
        // A change from the arming snapshot is a fresh selection.
        return !t.equals(ClassData.getTechSnapshot(player));
    }

    /**
     * Sets the technique to {@code "None"}: through Cursed Fate's command when
     * the mod is loaded, and directly in the variables if that didn't stick.
     */
    private static void forceNone(ServerPlayer player) {
        // The command goes first so Cursed Fate runs its own handling. The direct write after it
        // covers the mod missing, or the command leaving some other value.
        if (isLoaded()) {
            Cmd.run(player, "cursedfate SetTechnique None @s");
        }
        if (!TECHNIQUE_NONE.equals(getTechnique(player))) {
            VARS.write(player, "Technique", TECHNIQUE_NONE);
        }
    }

    /** Opens the chooser mod's technique list by running {@code /techlist} as
     *  the player. */
    public static void openTechniqueChooser(ServerPlayer player) {
        Cmd.run(player, "techlist");
    }

    /**
     * Mark the techbook gift as already delivered so the chooser never grants
     * it, and remove any techbook already in the inventory.
     */
    public static void suppressBookGrant(ServerPlayer player) {
        // The flag is set before the removal so the chooser has no reason to hand the book out
        // again later.
        player.getPersistentData().m_128379_(KEY_RECEIVED_CHOOSER, true);
        removeTechBook(player);
    }

    // ---- Disabling Cursed Fate ----

    /**
     * Neutralises Cursed Fate for a player: the technique is set to
     * {@code "None"}, and if that didn't stick, the technique and innate
     * mastery are written directly. The techbook grant is suppressed either way.
     */
    public static void disableFor(ServerPlayer player) {
        if (isLoaded()) {
            Cmd.run(player, "cursedfate SetTechnique None @s");
        }
        if (!TECHNIQUE_NONE.equals(getTechnique(player))) {
            // The fallback also zeroes innate mastery and its XP, which the command path leaves
            // untouched.
            boolean written = VARS.write(player, "Technique", TECHNIQUE_NONE,
                    "InnateMastery", 0.0, "InnateMasteryXp", 0.0);
            // A failed write is logged at debug level only. Recovery relies on this method being
            // called again.
            if (!written && isLoaded()) {
                OVClasses.LOGGER.debug(
                        "[ovclasses] could not neutralise Cursed Fate for {} yet; will retry",
                        player.m_36316_().getName());
            }
        }
        suppressBookGrant(player);
    }

    // ---- World tuning ----

    /** Sets Cursed Fate's world {@code DamageMultiplier} to 1.0 and syncs it,
     *  if it isn't already. */
    public static void applyDamageMultiplier(LevelAccessor level) {
        // The target value. The method returns early, with no write or sync, when the world
        // already holds it.
        double wanted = ClassType.SORCERER_DAMAGE_MULTIPLIER;
        if (level == null || !isLoaded()) {
            return;
        }
        if (!resolveMapVars()) {
            return;
        }
        try {
            // A static accessor, invoked with a null receiver. It may return null before the world
            // data exists.
            Object map = mapVarsGet.invoke(null, level);
            if (map == null) {
                return;
            }
            // Returning here skips both the sync to clients and the info log on repeat calls.
            if (damageMultiplierField.getDouble(map) == wanted) {
                return;
            }
            damageMultiplierField.setDouble(map, wanted);
            // The value is pushed to clients only after the field has been changed.
            mapVarsSync.invoke(map, level);
            OVClasses.LOGGER.info("[ovclasses] Cursed Fate DamageMultiplier set to {}", wanted);
        } catch (Throwable t) {
            OVClasses.LOGGER.debug("[ovclasses] could not set {}", KEY_DAMAGE_MULTIPLIER, t);
        }
    }

    /**
     * Resolves once per run. Whatever the outcome, mapVarsResolved stays true, so a failure is
     * never retried and later calls just report whether the field is usable.
     */
    private static synchronized boolean resolveMapVars() {
        if (mapVarsResolved) {
            return damageMultiplierField != null;
        }
        mapVarsResolved = true;
        try {
            Class<?> cls = Class.forName(MAP_VARS_CLASS);
            mapVarsGet = cls.getMethod("get", LevelAccessor.class);
            mapVarsSync = cls.getMethod("syncData", LevelAccessor.class);
            Field f = cls.getField(KEY_DAMAGE_MULTIPLIER);
            // Anything other than a primitive double field is rejected, because the code reads and
            // writes it with getDouble and setDouble.
            if (f.getType() != double.class) {
                return false;
            }
            damageMultiplierField = f;
            return true;
        } catch (Throwable t) {
            OVClasses.LOGGER.debug(
                    "[ovclasses] {} not present; skipping world tuning", MAP_VARS_CLASS, t);
            return false;
        }
    }

    /** Removes every chooser-mod techbook from the player's inventory. */
    public static void removeTechBook(ServerPlayer player) {
        Item bookItem = ForgeRegistries.ITEMS.getValue(TECHBOOK);
        if (bookItem == null) {
            return;
        }
        // clearOrCountMatchingItems, with -1 meaning no limit. Every matching stack is removed,
        // including any in the crafting grid of the player's inventory menu.
        player.m_150109_().m_36022_(
                stack -> stack.m_41720_() == bookItem, -1, player.f_36095_.m_39730_());
    }
}
