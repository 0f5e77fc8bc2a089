// Stand-in for Minecraft's server: the overworld plus one level per dimension file of a loaded mod,
// the players, scoreboard, advancements, game rules and commands, and the game tick.
package net.minecraft.server;

import com.mojang.authlib.GameProfile;
import net.minecraft.client.Minecraft;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;
import net.minecraft.world.scores.Scoreboard;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;

import java.io.File;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

public class MinecraftServer {
    public long gameTime;
    private final Map<ResourceKey<Level>, ServerLevel> levels = new LinkedHashMap<>();
    private final PlayerList playerList = new PlayerList();
    private final Scoreboard scoreboard = new Scoreboard();
    private final ServerAdvancementManager advancements = new ServerAdvancementManager();
    private final GameRules gameRules = new GameRules();
    private final Commands commands = new Commands();
    /** Players who were here before, kept as the game keeps their saved data. */
    private final Map<UUID, ServerPlayer> known = new HashMap<>();

    public MinecraftServer(Collection<String> modIds) {
        // Of the vanilla dimensions, only the overworld exists; Minecraft also creates the Nether
        // and the End.
        levels.put(Level.OVERWORLD, new ServerLevel(this, Level.OVERWORLD));
        for (String modId : modIds) {
            try {
                // Dimensions are found as files under data/<modid>/dimension on the classpath, not
                // through data packs.
                for (URL url : Collections.list(getClass().getClassLoader().getResources("data/" + modId + "/dimension"))) {
                    File[] files = new File(url.toURI()).listFiles((dir, name) -> name.endsWith(".json"));
                    for (File file : files == null ? new File[0] : files) {
                        ResourceLocation id = new ResourceLocation(modId, file.getName().replace(".json", ""));
                        ResourceKey<Level> key = ResourceKey.m_135785_(Registries.f_256858_, id);
                        levels.put(key, new ServerLevel(this, key));
                    }
                }
            } catch (Exception e) {
                throw new IllegalStateException("could not read the dimensions of " + modId, e);
            }
        }
    }

    /** getLevel */
    public ServerLevel m_129880_(ResourceKey<Level> key) { return levels.get(key); }

    /** overworld */
    public ServerLevel m_129783_() { return levels.get(Level.OVERWORLD); }

    /** getPlayerList */
    public PlayerList m_6846_() { return playerList; }

    /** createCommandSourceStack: the console */
    public CommandSourceStack m_129893_() { return new CommandSourceStack(this, null, 4, false); }

    /** getCommands */
    public Commands m_129892_() { return commands; }

    /** getDefaultGameType */
    public GameType m_130008_() { return GameType.SURVIVAL; }

    /** getAdvancements */
    public ServerAdvancementManager m_129889_() { return advancements; }

    /** getGameRules */
    public GameRules m_129900_() { return gameRules; }

    /** getScoreboard */
    public Scoreboard m_129896_() { return scoreboard; }

    /**
     * A new player joins at the overworld spawn, one who was here before where they left; on a
     * CLIENT boot the first one is the local player.
     */
    public ServerPlayer join(String name) {
        UUID id = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
        // A returning player is the same object, with its state as it was; Minecraft builds a new
        // player and loads their saved data.
        ServerPlayer player = known.computeIfAbsent(id, k -> {
            ServerPlayer fresh = new ServerPlayer(m_129783_(), new GameProfile(id, name));
            var spawn = m_129783_().m_220360_();
            fresh.moveTo(m_129783_(), spawn.x() + 0.5, spawn.y(), spawn.z() + 0.5, 0, 0);
            fresh.m_143403_(m_130008_());
            return fresh;
        });
        playerList.add(player);
        Minecraft client = Minecraft.m_91087_();
        if (client != null && client.f_91074_ == null) client.logIn(player);
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(player));
        return player;
    }

    public void leave(ServerPlayer player) {
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedOutEvent(player));
        playerList.remove(player);
        Minecraft client = Minecraft.m_91087_();
        if (client != null && client.f_91074_ != null && client.f_91074_.m_20148_().equals(player.m_20148_())) client.logOut();
    }

    /** One game tick, then the client's tick on a CLIENT boot. */
    public void tick() {
        MinecraftForge.EVENT_BUS.post(new TickEvent.ServerTickEvent(TickEvent.Phase.START));
        for (ServerPlayer player : new ArrayList<>(playerList.m_11314_())) {
            // START and END follow each other with nothing between; in Minecraft the player's own
            // tick runs between them.
            MinecraftForge.EVENT_BUS.post(new TickEvent.PlayerTickEvent(TickEvent.Phase.START, player));
            MinecraftForge.EVENT_BUS.post(new TickEvent.PlayerTickEvent(TickEvent.Phase.END, player));
        }
        MinecraftForge.EVENT_BUS.post(new TickEvent.ServerTickEvent(TickEvent.Phase.END));
        gameTime++;
        if (Minecraft.m_91087_() != null) Minecraft.m_91087_().tick();
    }
}
