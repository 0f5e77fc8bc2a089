// Stand-in for Solo Leveling's player variables (a capability), and the attribute write its
// update procedures share: an awakened player's stat as one addition modifier, none otherwise.
package net.solocraft.network;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraftforge.common.capabilities.Capability;

import java.util.UUID;

public class SololevelingModVariables {
    public static final Capability<PlayerVariables> PLAYER_VARIABLES_CAPABILITY = new Capability<>(entity -> new PlayerVariables());

    public static PlayerVariables of(Entity entity) { return entity.getCapability(PLAYER_VARIABLES_CAPABILITY, null).resolve().orElseThrow(); }

    public static void writeStat(Entity entity, Attribute attribute, double stat) {
        if (!(entity instanceof LivingEntity living)) return;
        UUID id = UUID.nameUUIDFromBytes(attribute.name().getBytes());
        AttributeInstance instance = living.m_21051_(attribute);
        instance.m_22120_(id);
        if (of(entity).Player && stat != 0) instance.m_22118_(new AttributeModifier(id, "sololeveling", stat, AttributeModifier.Operation.ADDITION));
    }

    public static class PlayerVariables {
        public boolean Player;
        public boolean CustomHUD;
        public boolean combatmode;
        public String ranking = "";
        public double Classes;
        public double Level;
        public double prevLevel;
        public double HunterRank;
        public double prevRank;
        public double Strength;
        public double Vitality;
        public double Intelligence;
        public double Speed;
        public double perception;
        public double Durability;
        public double SkillPoints;
        public int syncs;

        public void syncPlayerVariables(Entity entity) { syncs++; }
    }
}
