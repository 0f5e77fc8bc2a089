// Stand-in for Cursed Fate's variables: each player's (a capability) and the world's. The world's
// DamageMultiplier starts at 2.0 here, a plain value other than the 1.0 OVClasses sets.
package cursedfate.network;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.LevelAccessor;
import net.minecraftforge.common.capabilities.Capability;

public class CursedfateModVariables {
    public static final Capability<PlayerVariables> PLAYER_VARIABLES_CAPABILITY = new Capability<>(entity -> new PlayerVariables());

    public static PlayerVariables of(Entity entity) { return entity.getCapability(PLAYER_VARIABLES_CAPABILITY, null).resolve().orElseThrow(); }

    public static class PlayerVariables {
        public String Technique = "";
        public double Level = 1;
        public double CEMastery;
        public double StrengthMastery;
        public double WeaponMastery;
        public double InnateMastery;
        public double InnateMasteryXp;
        public double xpMaxLevel = 100;
        public int syncs;

        public void syncPlayerVariables(Entity entity) { syncs++; }
    }

    public static class MapVariables {
        private static final MapVariables WORLD = new MapVariables();
        public double DamageMultiplier = 2.0;
        public int syncs;

        public static MapVariables get(LevelAccessor world) { return WORLD; }

        public void syncData(LevelAccessor world) { syncs++; }
    }
}
