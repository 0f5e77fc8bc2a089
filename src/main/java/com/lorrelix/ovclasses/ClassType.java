package com.lorrelix.ovclasses;

import javax.annotation.Nullable;

import net.minecraftforge.fml.ModList;

/**
 * The base class a character commits to.
 *
 * <p>Every class points at exactly one power system, and is only available
 * when that system's mod and any extra required mods are loaded.</p>
 */
public enum ClassType {

    // ---- Class descriptions ----

    WARRIOR("warrior", "Warrior", "Dragon Block Rebirth", 0xFFE2574C, PowerSystem.DBR,
            new int[]{75, 11, 50, 45},
            -1, new String[]{
            "A close-combat specialist. Highest raw power and the",
            "stamina economy to actually spend it — you can swing",
            "all day. Ki is expensive, so flight and blasts are a",
            "luxury, not a rotation."
    }),
    /**
     * The four numbers are cap percents in DBR_ATTRIBUTE_KEYS order: power, resistance,
     * constitution, spirit.
     */
    MARTIAL_ARTIST("martial_artist", "Martial Artist", "Dragon Block Rebirth", 0xFFE8A33D, PowerSystem.DBR,
            new int[]{65, 10, 46, 65},
            -1, new String[]{
            "Balanced between fist and ki. Roughly equal power and",
            "spirit means every tool stays usable, and nothing is",
            "cheap. The generalist: about 80% of a specialist at",
            "everything, weak at nothing."
    }),
    SPIRITUALIST("spiritualist", "Spiritualist", "Dragon Block Rebirth", 0xFF4FC4E8, PowerSystem.DBR,
            new int[]{45, 10, 40, 80},
            -1, new String[]{
            "Energy focused. Ki costs a fraction of what others pay,",
            "so blasts and flight are sustainable indefinitely. Melee",
            "drains stamina fast — stay at range or gas out."
    }),
    SORCERER("sorcerer", "Sorcerer", "Cursed Fate", 0xFFA46BE8, PowerSystem.CURSED_FATE,
            null, -1, new String[]{"cursedfatechoosetech"}, new String[]{
            "Jujutsu sorcerer. You will be handed the technique",
            "grimoire and choose your innate cursed technique from",
            "the full roster, then grow its mastery through use.",
            "Domain expansion is the endgame."
    }),
    /**
     * Three is the SLR class id. The stat-cap array must have one entry per SLR_STAT_KEYS element.
     */
    HUNTER("hunter", "Hunter", "SoloCraft: Reawakening", 0xFF46C97E, PowerSystem.SOLO_LEVELING,
            null, 3, new String[0],
            // SLR stat caps in SLR_STAT_KEYS order, then the level cap.
            new int[]{250, 425, 350, 350, 300, 300}, 500,
            new String[]{
            "An awakened Player. The System grants you levels, stat",
            "points, ranks and a job. Clear gates and dungeons to",
            "rank up from E toward S — progression is earned, not",
            "chosen."
    }),
    HERO("hero", "Hero", "Alien Evolution", 0xFFB3FF40, PowerSystem.PALLADIUM,
            null, -1, new String[]{"alienevo"}, new String[]{
            "You start human, with nothing, and stay human until you",
            "earn otherwise. The Omnitrix is found and built, never",
            "given — every scrap of it, and the core hardest of all.",
            "Then the roster opens: each alien levels on its own."
    });

    /**
     * Which power system a class runs.
     */
    public enum PowerSystem {
        DBR("dbrebirth"),
        CURSED_FATE("cursedfate"),
        SOLO_LEVELING("sololeveling"),
        PALLADIUM("palladium");

        public final String modId;

        PowerSystem(String modId) {
            this.modId = modId;
        }

        public boolean isLoaded() {
            // ModList.get() can return null before mod loading finishes; this counts that case as
            // not loaded.
            return ModList.get() != null && ModList.get().isLoaded(modId);
        }
    }

    /**
     * DBR attribute ids in {@link #dbrCapPercents} order.
     */
    public static final String[] DBR_ATTRIBUTE_KEYS = {"POWER", "RESISTANCE", "CONSTITUTION", "SPIRIT"};

    /**
     * SLR stat keys in {@link #slrStatCaps} order.
     */
    public static final String[] SLR_STAT_KEYS = {"Strength", "Vitality", "Intelligence", "Speed", "perception", "Durability"};

    /** Index of Vitality in {@link #SLR_STAT_KEYS}. */
    public static final int SLR_STAT_VITALITY = 1;

    private final String id;
    private final String displayName;
    private final String systemName;
    private final int accent;
    private final PowerSystem system;
    @Nullable
    private final int[] dbrCapPercents;     // per DBR attribute: cap as percent of MaxAttributes
    private final int slrClassId;
    @Nullable
    private final int[] slrStatCaps;        // per SLR stat: hard cap
    private final int slrLevelCap;          // SLR level cap, -1 for none
    private final String[] extraMods;       // every other mod that must be present
    private final String[] description;

    /**
     * Shorter constructor with no extra mods, no SLR stat caps and a level cap of -1.
     */
    ClassType(String id, String displayName, String systemName, int accent, PowerSystem system,
              @Nullable int[] dbrCapPercents, int slrClassId, String[] description) {
        this(id, displayName, systemName, accent, system, dbrCapPercents, slrClassId,
                new String[0], null, -1, description);
    }

    /** Class with extra mod requirements on top of the power system's own mod. */
    ClassType(String id, String displayName, String systemName, int accent, PowerSystem system,
              @Nullable int[] dbrCapPercents, int slrClassId, String[] extraMods, String[] description) {
        // Leaves SLR stat caps null and the level cap at -1; only the full constructor sets them.
        this(id, displayName, systemName, accent, system, dbrCapPercents, slrClassId,
                extraMods, null, -1, description);
    }

    ClassType(String id, String displayName, String systemName, int accent, PowerSystem system,
              @Nullable int[] dbrCapPercents, int slrClassId, String[] extraMods,
              @Nullable int[] slrStatCaps, int slrLevelCap, String[] description) {
        this.id = id;
        this.displayName = displayName;
        this.systemName = systemName;
        this.accent = accent;
        this.system = system;
        this.dbrCapPercents = dbrCapPercents;
        this.slrClassId = slrClassId;
        this.slrStatCaps = slrStatCaps;
        this.slrLevelCap = slrLevelCap;
        this.extraMods = extraMods;
        this.description = description;
    }

    public String id() {
        return id;
    }

    public String displayName() {
        return displayName;
    }

    /**
     * Name of the power system this class runs.
     */
    public String systemName() {
        return systemName;
    }

    /**
     * Packed ARGB accent colour.
     */
    public int accent() {
        return accent;
    }

    /**
     * The power system this class runs; {@link #isAvailable()} needs it loaded too.
     */
    public PowerSystem system() {
        return system;
    }

    /**
     * The description lines of this class.
     */
    public String[] description() {
        return description;
    }

    /**
     * @return per-DBR-attribute caps as percent of MaxAttributes, or null when
     * DBR is not this class's system.
     */
    @Nullable
    public int[] dbrCapPercents() {
        return dbrCapPercents;
    }

    /**
     * @return the DBR attribute caps resolved against the given MaxAttributes,
     * or null when DBR is not this class's system.
     */
    @Nullable
    public long[] dbrCapsFor(long maxAttributes) {
        if (dbrCapPercents == null) return null;
        long[] caps = new long[dbrCapPercents.length];
        for (int i = 0; i < caps.length; i++) {
            // Caps come out in the same order as dbrCapPercents, which follows DBR_ATTRIBUTE_KEYS.
            caps[i] = scaleCap(maxAttributes, dbrCapPercents[i]);
        }
        return caps;
    }

    /**
     * {@code max * percent / 100} computed in two steps so large
     * MaxAttributes values cannot overflow.
     */
    public static long scaleCap(long maxAttributes, int percent) {
        // Percent is clamped to 0..100, so the cap never exceeds maxAttributes and is never
        // negative for a non-negative max.
        if (percent <= 0) return 0L;
        if (percent >= 100) return maxAttributes;
        // Splitting into quotient and remainder keeps the intermediate product at about
        // max/100*percent, so it cannot overflow. Example: max 1,234,567 at 45% gives 12,345*45 +
        // 67*45/100 = 555,525 + 30 = 555,555.
        return (maxAttributes / 100L) * percent + (maxAttributes % 100L) * percent / 100L;
    }

    /**
     * @return the SLR class id this class maps to, or -1 if SLR is not this class's system.
     */
    public int slrClassId() {
        return slrClassId;
    }

    /**
     * @return per-SLR-stat hard caps in {@link #SLR_STAT_KEYS} order, or null
     * when SLR is not this class's system.
     */
    @Nullable
    public int[] slrStatCaps() {
        return slrStatCaps;
    }

    /**
     * The SLR level ceiling for this class, or -1 (no ceiling).
     */
    public int slrLevelCap() {
        return slrLevelCap;
    }

    public boolean usesDbr() {
        return system == PowerSystem.DBR;
    }

    public boolean usesSoloLeveling() {
        return system == PowerSystem.SOLO_LEVELING;
    }

    public boolean usesPalladium() {
        return system == PowerSystem.PALLADIUM;
    }

    /**
     * @return true if this class's power system is installed AND every additional
     * mod the class requires is present.
     */
    public boolean isAvailable() {
        if (!system.isLoaded()) return false;
        ModList mods = ModList.get();
        // Checked again because ModList is fetched separately for the extra-mod loop.
        if (mods == null) return false;
        // Every listed mod id must be loaded. An empty list adds no requirement beyond the power
        // system's mod.
        for (String extra : extraMods) {
            if (!mods.isLoaded(extra)) return false;
        }
        return true;
    }

    @Nullable
    public static ClassType byId(String id) {
        // Null and "" both mean no class, matching how ClassData stores a cleared class.
        if (id == null || id.isEmpty()) return null;
        for (ClassType t : values()) {
            // Ids are compared exactly, and the first match in declaration order wins, so ids must
            // stay unique.
            if (t.id.equals(id)) return t;
        }
        return null;
    }

    // ---- Balancing constants ----

    /**
     * Sorcerer's outgoing damage multiplier.
     */
    public static final double SORCERER_DAMAGE_MULTIPLIER = 1.0;

    // -- Alien Evolution (Palladium) --

    /**
     * Alien level cap.
     */
    public static final int HERO_ALIEN_LEVEL_CAP = 10;

    /**
     * The full alien roster count.
     */
    public static final int HERO_ROSTER_TARGET = 35;

    /**
     * Hero entity-hit reach.
     */
    public static final double HERO_ENTITY_REACH = 1.5;
}
