// Stand-in for Dragon Block Rebirth's var registry: the lookup by key and the sync of one var to
// one player's client, recorded.
package medrado.dbrebirth.data;

import net.minecraft.world.entity.player.Player;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public final class Vars {
    private static final Set<String> KEYS = Set.of("POWER", "RESISTANCE", "CONSTITUTION", "SPIRIT", "TRAINING_POINTS", "IS_KI_USER");
    /** Each sync as "<player> <key>". */
    public static final List<String> synced = new ArrayList<>();

    private final String key;

    private Vars(String key) { this.key = key; }

    public static Vars getByKey(String key) { return KEYS.contains(key) ? new Vars(key) : null; }

    public void forceSync(Player player) { synced.add(player.m_36316_().getName() + " " + key); }
}
