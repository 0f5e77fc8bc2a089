// Stand-in for Minecraft's AdvancementProgress: which criteria a player has.
package net.minecraft.advancements;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * An advancement with no criteria counts as done here, while Minecraft's isDone answers false.
 */
public class AdvancementProgress {
    private final Advancement advancement;
    public final Set<String> done = new LinkedHashSet<>();

    public AdvancementProgress(Advancement advancement) { this.advancement = advancement; }

    /** isDone */
    public boolean m_8193_() { return done.containsAll(advancement.criteria()); }

    /** getRemainingCriteria */
    public List<String> m_8219_() {
        List<String> remaining = new ArrayList<>(advancement.criteria());
        remaining.removeAll(done);
        return remaining;
    }

    /** getCompletedCriteria */
    public List<String> m_8220_() { return new ArrayList<>(done); }
}
