package com.lorrelix.ovclasses.compat;

import com.lorrelix.ovclasses.ClassData;
import com.lorrelix.ovclasses.ClassType;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.event.entity.living.LivingEquipmentChangeEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Armour restriction for Dragon Block users: pieces from {@code dbrebirth:*}
 * and {@code addedwhatif:*} may be worn. Anything else worn is unequipped and
 * returned to the inventory (or dropped if it doesn't fit), with a message to
 * the player. Server side only.
 */
@Mod.EventBusSubscriber(modid = "ovclasses")
public final class DbrGearLock {

    private DbrGearLock() {}

    /** Worn-armour namespaces a DBR user may keep; everything else is stripped. */
    private static final String[] ALLOWED_NAMESPACES = { "dbrebirth", "addedwhatif" };

    /**
     * Only these four slots are checked. Hands and offhand are never stripped.
     */
    private static final EquipmentSlot[] ARMOR_SLOTS = {
            EquipmentSlot.HEAD, EquipmentSlot.CHEST, EquipmentSlot.LEGS, EquipmentSlot.FEET };

    /** Strips every disallowed armour piece from the player. Returns whether
     *  anything was removed. */
    public static boolean enforce(Player player) {
        if (player == null || player.m_9236_().m_5776_()) {
            return false;
        }
        boolean removedAny = false;
        for (EquipmentSlot slot : ARMOR_SLOTS) {
            ItemStack worn = player.m_6844_(slot);
            if (allowed(worn)) {
                continue;
            }
            // The slot is emptied before the item is handed back, so the item never exists in two
            // places.
            player.m_8061_(slot, ItemStack.f_41583_);
            giveBack(player, worn);
            removedAny = true;
        }
        if (removedAny) {
            player.m_5661_(Component.m_237113_(
                    "Your power is your armour \u2014 only Dragon Block gear can be worn.")
                        .m_130940_(ChatFormatting.RED), true);
        }
        return removedAny;
    }

    @SubscribeEvent
    public static void onEquipmentChange(LivingEquipmentChangeEvent event) {
        // Only armour-slot changes on the server side are handled.
        if (!(event.getEntity() instanceof Player player)
                || player.m_9236_().m_5776_()
                || event.getSlot().m_20743_() != EquipmentSlot.Type.ARMOR) {
            return;
        }
        ClassType type = ClassData.getClass(player);
        if (type == null || !type.usesDbr()) {
            return;
        }
        // Equipping an allowed piece is left alone. A disallowed one sweeps all four slots, not
        // just the slot that changed.
        if (allowed(event.getTo())) {
            return;
        }
        enforce(player);
    }

    /** Empty stacks, unregistered items and allowed namespaces pass. */
    private static boolean allowed(ItemStack stack) {
        // Unregistered items pass because their namespace can't be checked.
        if (stack == null || stack.m_41619_()) {
            return true;
        }
        ResourceLocation id = ForgeRegistries.ITEMS.getKey(stack.m_41720_());
        if (id == null) {
            return true;
        }
        String namespace = id.m_135827_();
        for (String permitted : ALLOWED_NAMESPACES) {
            if (permitted.equals(namespace)) {
                return true;
            }
        }
        return false;
    }

    private static void giveBack(Player player, ItemStack stack) {
        if (stack == null || stack.m_41619_()) {
            return;
        }
        // Inventory.add may only partly insert a stack. When it returns false, the stack is
        // dropped.
        if (!player.m_150109_().m_36054_(stack)) {
            player.m_36176_(stack, false);
        }
    }
}
