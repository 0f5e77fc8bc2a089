// Stand-in for Minecraft's Scoreboard: objectives and each holder's scores in them.
package net.minecraft.world.scores;

import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class Scoreboard {
    private final Map<String, Objective> objectives = new LinkedHashMap<>();
    private final Map<String, Map<Objective, Score>> scores = new HashMap<>();

    /**
     * An existing name gives back that objective; the game throws on a duplicate name.
     */
    public Objective addObjective(String name) { return objectives.computeIfAbsent(name, Objective::new); }

    /** getObjectives */
    public Collection<Objective> m_83466_() { return objectives.values(); }

    /** hasPlayerScore */
    public boolean m_83461_(String holder, Objective objective) {
        return scores.getOrDefault(holder, Map.of()).containsKey(objective);
    }

    /** getOrCreatePlayerScore */
    public Score m_83471_(String holder, Objective objective) {
        return scores.computeIfAbsent(holder, h -> new HashMap<>()).computeIfAbsent(objective, o -> new Score());
    }
}
