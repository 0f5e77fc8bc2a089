// Stand-in for Minecraft's SoundManager: records what it played.
package net.minecraft.client.sounds;

import net.minecraft.client.resources.sounds.SimpleSoundInstance;

import java.util.ArrayList;
import java.util.List;

public class SoundManager {
    /**
     * Only records sounds; Minecraft's SoundManager plays them.
     */
    public final List<SimpleSoundInstance> played = new ArrayList<>();

    /** play */
    public void m_120367_(SimpleSoundInstance sound) { played.add(sound); }
}
