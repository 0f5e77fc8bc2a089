/*
 * Runs the server side of the class selection flow from Forge events. Login and respawn give back
 * items kept through death, reapply class suppression and schedule delayed work. The end-of-tick
 * handler counts those delays down, advances the selection flow for players still in it, and
 * repairs settled players every few ticks. Per-player countdowns live in two UUID-keyed maps that
 * logout clears. While a player is in the selection flow, interaction handlers cancel their world
 * actions, and a hero without a bonded watch keeps power-granting items through tossing and death.
 */
package com.lorrelix.ovclasses.server;

import com.lorrelix.ovclasses.ClassData;
import com.lorrelix.ovclasses.ClassType;
import com.lorrelix.ovclasses.OVClasses;
import com.lorrelix.ovclasses.compat.AlienEvoCompat;
import com.lorrelix.ovclasses.compat.CursedFateCompat;
import com.lorrelix.ovclasses.compat.EpicFightCompat;
import com.lorrelix.ovclasses.compat.PalladiumCompat;
import com.lorrelix.ovclasses.net.OVNetwork;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.item.ItemTossEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.server.ServerStartedEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.server.ServerLifecycleHooks;

@Mod.EventBusSubscriber(modid = "ovclasses")
public final class ServerEvents {

    private ServerEvents() {}

    /**
     * Number of server ticks after login before the selection flow is started or resumed; at the
     * standard 20 ticks per second this is about one second.
     */
    private static final int START_DELAY_TICKS = 20;
    /**
     * A repair pass runs once every this many ticks, calling verifyAndRepair for players whose
     * stage is DONE or IN_TECH_CHOICE.
     */
    private static final int POLL_INTERVAL_TICKS = 10;
    /**
     * Number of ticks after login or respawn before the combat mode is synced to the player's
     * class.
     */
    private static final int MODE_SYNC_DELAY_TICKS = 5;

    /**
     * Countdown maps keyed by player UUID. Each tick decrements every entry, and an entry is
     * removed when it reaches zero or when the player logs out.
     */
    private static final Map<UUID, Integer> pendingStart = new HashMap<>();
    private static final Map<UUID, Integer> pendingModeSync = new HashMap<>();

    /**
     * Copies of power-granting items taken out of a hero's death drops. restoreKeptItems gives
     * them back and removes the entry on the next respawn or login. Logout does not clear this
     * map.
     */
    private static final Map<UUID, List<ItemStack>> keptThroughDeath =
            new HashMap<>();

    /**
     * Counter shared across all ticks that sets how often the repair pass runs.
     */
    private static int tickCounter = 0;

    @SubscribeEvent
    public static void onServerStarted(ServerStartedEvent event) {
        var server = event.getServer();
        if (server != null) {
            // Applied once, after the server has finished starting.
            CursedFateCompat.applyDamageMultiplier(server.m_129783_());
            EpicFightCompat.enforceModeLock(server);
        }
    }
    
    /**
     * HIGHEST priority lets this handler run before handlers on the same event at normal priority.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onLogin(PlayerEvent.PlayerLoggedInEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }
        ClassType chosen = ClassData.getClass(player);
        // Kept items come back before suppression runs against the player's class.
        restoreKeptItems(player);
        pendingModeSync.put(player.m_20148_(), MODE_SYNC_DELAY_TICKS);
        Suppression.applyFor(player, chosen, true);

        var stage = ClassData.getStage(player);
        // Every stage except DONE schedules a delayed start. resume later decides whether to begin
        // a new selection or reopen the current step.
        if (stage == ClassData.Stage.UNSET || stage == ClassData.Stage.AWAITING_CHOICE) {
            pendingStart.put(player.m_20148_(), START_DELAY_TICKS);
        } else if (stage != ClassData.Stage.DONE) {
            pendingStart.put(player.m_20148_(), START_DELAY_TICKS);
        }

        OVNetwork.syncTo(player);
    }

    @SubscribeEvent
    public static void onLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        // Pending countdowns are dropped so nothing fires for an offline player. Kept death items
        // stay stored and return at the next login.
        pendingStart.remove(event.getEntity().m_20148_());
        pendingModeSync.remove(event.getEntity().m_20148_());
    }

    @SubscribeEvent
    public static void onRespawn(PlayerEvent.PlayerRespawnEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }
        restoreKeptItems(player);
        Suppression.verifyAndRepair(player, ClassData.getClass(player));
        SelectionManager.reassertHold(player, true);
        // Respawn also reschedules the combat-mode sync, as login does.
        pendingModeSync.put(player.m_20148_(), MODE_SYNC_DELAY_TICKS);
        OVNetwork.syncTo(player);
    }

    @SubscribeEvent
    public static void onRightClickBlock(net.minecraftforge.event.entity.player.PlayerInteractEvent.RightClickBlock event) {
        // The interaction cancels below all use held, so they only take effect on the server for
        // players in the selection flow.
        if (held(event.getEntity())) event.setCanceled(true);
    }

    @SubscribeEvent
    public static void onRightClickItem(net.minecraftforge.event.entity.player.PlayerInteractEvent.RightClickItem event) {
        if (held(event.getEntity())) event.setCanceled(true);
    }

    @SubscribeEvent
    public static void onEntityInteract(net.minecraftforge.event.entity.player.PlayerInteractEvent.EntityInteract event) {
        if (held(event.getEntity())) event.setCanceled(true);
    }

    @SubscribeEvent
    public static void onLeftClickBlock(net.minecraftforge.event.entity.player.PlayerInteractEvent.LeftClickBlock event) {
        if (held(event.getEntity())) event.setCanceled(true);
    }

    @SubscribeEvent
    public static void onBlockBreak(net.minecraftforge.event.level.BlockEvent.BreakEvent event) {
        if (held(event.getPlayer())) event.setCanceled(true);
    }

    @SubscribeEvent
    public static void onAttack(net.minecraftforge.event.entity.player.AttackEntityEvent event) {
        if (held(event.getEntity())) event.setCanceled(true);
    }

    @SubscribeEvent
    public static void onItemToss(ItemTossEvent event) {
        Player player = event.getPlayer();
        if (held(player)) {
            event.setCanceled(true);
            // A cancelled toss spawns nothing and leaves the stack out of the inventory: put it back.
            player.m_150109_().m_36054_(event.getEntity().m_32055_());
            return;
        }
        // A hero without a bonded watch cannot toss an item that grants a power.
        if (locksOmnitrixBuild(player, event.getEntity().m_32055_())) {
            event.setCanceled(true);
            player.m_150109_().m_36054_(event.getEntity().m_32055_());
            player.m_5661_(Component.m_237113_(
                    "That is part of the Omnitrix. It stays with you until the watch is built.")
                    .m_130940_(ChatFormatting.GRAY), true);
        }
    }

    private static boolean locksOmnitrixBuild(@Nullable Player player, ItemStack stack) {
        // Client-side calls return false, so the lock is only decided on the server.
        if (player == null || player.m_9236_().m_5776_()) return false;
        if (ClassData.getClass(player) != ClassType.HERO) return false;
        if (!PalladiumCompat.grantsPower(stack)) return false;
        return !AlienEvoCompat.hasBondedWatch(player);
    }

    @SubscribeEvent
    public static void onLivingDrops(net.minecraftforge.event.entity.living.LivingDropsEvent event) {
        if (!(event.getEntity() instanceof Player player)) return;
        if (ClassData.getClass(player) != ClassType.HERO) return;
        if (AlienEvoCompat.hasBondedWatch(player)) return;

        // Every matching drop is removed from the death drops and a copy is added to the player's
        // list. Several deaths before a respawn add to the same list.
        event.getDrops().removeIf(item -> {
            ItemStack stack = item.m_32055_();
            if (!PalladiumCompat.grantsPower(stack)) return false;
            keptThroughDeath
                    .computeIfAbsent(player.m_20148_(), k -> new ArrayList<>())
                    .add(stack.m_41777_());
            return true; // remove from the death drops
        });
    }

    private static void restoreKeptItems(ServerPlayer player) {
        List<ItemStack> kept = keptThroughDeath.remove(player.m_20148_());
        if (kept == null) return;
        for (ItemStack stack : kept) {
            // When the inventory cannot take the whole stack, the code treats it as full.
            if (!player.m_150109_().m_36054_(stack)) {
                // Inventory full: drop near the player rather than losing it.
                player.m_36176_(stack, false);
            }
        }
    }

    private static boolean held(Player player) {
        // True only on the server for a player who is in the selection flow; a null player gives
        // false.
        return player != null && !player.m_9236_().m_5776_() && ClassData.inSelectionFlow(player);
    }

    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        // Handling only the END phase means the work runs once per server tick, not twice.
        if (event.phase != TickEvent.Phase.END) return;
        var server = ServerLifecycleHooks.getCurrentServer();
        if (server == null) return;

        runPendingStarts(server);
        runPendingModeSyncs(server);

        // tickCounter goes 1, 2 … 10. On the tenth tick repairPass is true and the counter resets
        // to 0, so repair runs every 10 ticks.
        boolean repairPass = (++tickCounter >= POLL_INTERVAL_TICKS);
        if (repairPass) tickCounter = 0;

        for (ServerPlayer player : server.m_6846_().m_11314_()) {
            var stage = ClassData.getStage(player);
            // UNSET players are skipped here; they enter the flow through the pendingStart
            // countdown set at login.
            if (stage == ClassData.Stage.UNSET) {
                continue;
            }
            if (stage == ClassData.Stage.DONE) {
                if (repairPass) Suppression.verifyAndRepair(player, ClassData.getClass(player));
                continue;
            }
            // Players who are mid-flow get tickFlow on every tick. Of them, only the
            // IN_TECH_CHOICE stage also gets repaired.
            SelectionManager.tickFlow(player);
            if (repairPass && stage == ClassData.Stage.IN_TECH_CHOICE) {
                Suppression.verifyAndRepair(player, ClassData.getClass(player));
            }
        }
    }

    private static void runPendingStarts(MinecraftServer server) {
        if (pendingStart.isEmpty()) return;
        // An entry set to 20 drops to 19 on the first tick. It reaches 0 and fires on the 20th
        // tick, then is removed whether or not the player is still online.
        pendingStart.entrySet().removeIf(entry -> {
            int remaining = entry.getValue() - 1;
            if (remaining > 0) {
                entry.setValue(remaining);
                return false;
            }
            ServerPlayer player = server.m_6846_().m_11259_(entry.getKey());
            if (player != null) {
                try {
                    resume(player);
                } catch (Throwable t) {
                    OVClasses.LOGGER.error("[ovclasses] failed to start selection for {}",
                            player.m_36316_().getName(), t);
                }
            }
            return true;
        });
    }

    private static void runPendingModeSyncs(MinecraftServer server) {
        if (pendingModeSync.isEmpty()) {
            return;
        }
        pendingModeSync.entrySet().removeIf(entry -> {
            int remaining = entry.getValue() - 1;
            if (remaining > 0) {
                entry.setValue(remaining);
                return false;
            }
            ServerPlayer player = server.m_6846_().m_11259_(entry.getKey());
            // The mode is synced only for players who have finished selection. For other players
            // the entry is simply discarded.
            if (player != null && ClassData.isDone(player)) {
                EpicFightCompat.syncMode(player, ClassData.getClass(player));
            }
            return true;
        });
    }

    private static void resume(ServerPlayer player) {
        var stage = ClassData.getStage(player);
        // A player with no choice yet starts selection from the beginning. Any later stage
        // reasserts the hold, syncs to the client and reopens the step the player was on.
        if (stage == ClassData.Stage.UNSET || stage == ClassData.Stage.AWAITING_CHOICE) {
            SelectionManager.beginSelection(player);
            return;
        }
        SelectionManager.reassertHold(player, false);
        OVNetwork.syncTo(player);
        SelectionManager.reopenCurrentStep(player);
    }
}
