// Stand-in for Minecraft's PlayerAdvancements: one player's progress. An advancement that becomes
// done while announceAdvancements is on is told to every player.
package net.minecraft.server;

import net.minecraft.advancements.Advancement;
import net.minecraft.advancements.AdvancementProgress;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.GameRules;

import java.util.HashMap;
import java.util.Map;

public class PlayerAdvancements {
    private final ServerPlayer player;
    private final Map<Advancement, AdvancementProgress> progress = new HashMap<>();

    public PlayerAdvancements(ServerPlayer player) { this.player = player; }

    /** getOrStartProgress */
    public AdvancementProgress m_135996_(Advancement advancement) {
        return progress.computeIfAbsent(advancement, AdvancementProgress::new);
    }

    /** award */
    public boolean m_135988_(Advancement advancement, String criterion) {
        AdvancementProgress p = m_135996_(advancement);
        boolean wasDone = p.m_8193_();
        if (!advancement.criteria().contains(criterion) || !p.done.add(criterion)) return false;
        MinecraftServer server = player.m_20194_();
        // Announces every advancement, by id, once it is done; Minecraft announces only those
        // whose display asks for chat, by title, and also grants rewards.
        if (!wasDone && p.m_8193_() && server.m_129900_().m_46207_(GameRules.f_46153_)) {
            Component line = Component.m_237113_(player.m_36316_().getName() + " has made the advancement [" + advancement.id() + "]");
            for (ServerPlayer other : server.m_6846_().m_11314_()) other.m_5661_(line, false);
        }
        return true;
    }

    /** revoke */
    public boolean m_135998_(Advancement advancement, String criterion) { return m_135996_(advancement).done.remove(criterion); }
}
