// Stand-in for Minecraft's LivingEntity: health, attributes, effects and equipment.
package net.minecraft.world.entity;

import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.living.LivingEquipmentChangeEvent;

import java.util.EnumMap;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class LivingEntity extends Entity {
    private final Map<Attribute, AttributeInstance> attributes = new HashMap<>();
    private final Set<MobEffect> effects = new HashSet<>();
    private final Map<EquipmentSlot, ItemStack> equipment = new EnumMap<>(EquipmentSlot.class);
    private float health = 20;

    public LivingEntity(UUID uuid, Level level) { super(uuid, level); }

    /** getAttribute: every attribute is present, at its default base */
    public AttributeInstance m_21051_(Attribute attribute) { return attributes.computeIfAbsent(attribute, AttributeInstance::new); }

    /** getHealth */
    public float m_21223_() { return health; }

    /** setHealth, kept within 0 .. max */
    public void m_21153_(float health) { this.health = Math.max(0, Math.min(health, m_21233_())); }

    /** getMaxHealth */
    public float m_21233_() { return (float) m_21051_(Attributes.f_22276_).m_22135_(); }

    /** hasEffect */
    public boolean m_21023_(MobEffect effect) { return effects.contains(effect); }

    public void addEffect(MobEffect effect) { effects.add(effect); }

    /** getItemBySlot */
    public ItemStack m_6844_(EquipmentSlot slot) { return equipment.getOrDefault(slot, ItemStack.f_41583_); }

    /** setItemSlot: a change on the server side posts LivingEquipmentChangeEvent */
    public void m_8061_(EquipmentSlot slot, ItemStack stack) {
        ItemStack from = m_6844_(slot);
        equipment.put(slot, stack);
        // The event is posted at once, and whenever the new stack is a different object, even an
        // equal one; Forge posts it from the entity's tick, once a slot's stack no longer matches
        // the last one seen.
        if (!level.m_5776_() && from != stack) MinecraftForge.EVENT_BUS.post(new LivingEquipmentChangeEvent(this, slot, from, stack));
    }
}
