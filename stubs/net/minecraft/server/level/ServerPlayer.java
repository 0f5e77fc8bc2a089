// Stand-in for Minecraft's ServerPlayer, with the game actions a player can try (each posting its
// Forge event and honouring cancellation) and the packets it was sent.
package net.minecraft.server.level;

import com.mojang.authlib.GameProfile;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.server.PlayerAdvancements;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Blocks;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.item.ItemTossEvent;
import net.minecraftforge.event.entity.living.LivingDropsEvent;
import net.minecraftforge.event.entity.player.AttackEntityEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.event.level.BlockEvent;

import java.util.ArrayList;
import java.util.List;

public class ServerPlayer extends Player {
    /** gameMode */
    public final ServerPlayerGameMode f_8941_ = new ServerPlayerGameMode();
    private final PlayerAdvancements advancements = new PlayerAdvancements(this);
    public int permissionLevel;
    /** Every message this player was sent, decoded. */
    public final List<Object> outbox = new ArrayList<>();
    /** Every message this player's client sent to the server, decoded. */
    public final List<Object> sent = new ArrayList<>();

    public ServerPlayer(ServerLevel level, GameProfile profile) { super(level, profile); }

    /** setGameMode */
    public boolean m_143403_(GameType type) {
        // Always true here; Minecraft returns false when the mode is unchanged.
        f_8941_.type = type;
        return true;
    }

    /** teleportTo */
    public void m_8999_(ServerLevel level, double x, double y, double z, float yRot, float xRot) { moveTo(level, x, y, z, yRot, xRot); }

    /** getAdvancements */
    public PlayerAdvancements m_8960_() { return advancements; }

    /** createCommandSourceStack */
    public CommandSourceStack m_20203_() { return new CommandSourceStack(m_20194_(), this, permissionLevel, false); }

    private static boolean allowed(net.minecraftforge.eventbus.api.Event event) { return !MinecraftForge.EVENT_BUS.post(event); }

    public boolean rightClickBlock(BlockPos pos) { return allowed(new PlayerInteractEvent.RightClickBlock(this)); }

    public boolean rightClickItem() { return allowed(new PlayerInteractEvent.RightClickItem(this)); }

    public boolean leftClickBlock(BlockPos pos) { return allowed(new PlayerInteractEvent.LeftClickBlock(this)); }

    public boolean interact(Entity target) { return allowed(new PlayerInteractEvent.EntityInteract(this)); }

    public boolean attack(Entity target) { return allowed(new AttackEntityEvent(this)); }

    public boolean breakBlock(BlockPos pos) {
        if (!allowed(new BlockEvent.BreakEvent(this))) return false;
        return level.m_46597_(pos, Blocks.AIR.m_49966_());
    }

    /** Tosses an inventory slot: it leaves the inventory, and lies in the level unless the event is cancelled. */
    public boolean toss(int slot) {
        ItemStack stack = m_150109_().items.get(slot);
        if (stack.m_41619_()) return false;
        m_150109_().items.set(slot, ItemStack.f_41583_);
        ItemEntity entity = new ItemEntity(this, stack);
        if (!allowed(new ItemTossEvent(entity, this))) return false;
        level.items.add(entity);
        return true;
    }

    /** Dies: the inventory and armour become drops; those the event leaves lie in the level. */
    public void die() {
        List<ItemEntity> drops = new ArrayList<>();
        for (int i = 0; i < m_150109_().items.size(); i++) {
            ItemStack stack = m_150109_().items.get(i);
            if (!stack.m_41619_()) drops.add(new ItemEntity(this, stack));
            m_150109_().items.set(i, ItemStack.f_41583_);
        }
        for (EquipmentSlot slot : EquipmentSlot.values()) {
            ItemStack stack = m_6844_(slot);
            if (!stack.m_41619_()) drops.add(new ItemEntity(this, stack));
            m_8061_(slot, ItemStack.f_41583_);
        }
        // keepInventory is ignored here; Minecraft honours it.
        m_21153_(0);
        LivingDropsEvent event = new LivingDropsEvent(this, drops);
        if (allowed(event)) level.items.addAll(event.getDrops());
    }

    /** Respawns where the player is, at full health. */
    public void respawn() {
        // The same object stays put; Minecraft respawns a new ServerPlayer at the spawn point.
        m_21153_(m_21233_());
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerRespawnEvent(this));
    }
}
