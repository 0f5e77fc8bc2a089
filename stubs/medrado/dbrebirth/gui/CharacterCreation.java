// Stand-in for Dragon Block Rebirth's character creation screen. Enter is its Done: the local
// player becomes a ki user (IS_KI_USER in its server-side persistent data) and the screen closes.
package medrado.dbrebirth.gui;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraftforge.server.ServerLifecycleHooks;

public class CharacterCreation extends Screen {
    public CharacterCreation() { super(Component.m_237113_("Character Creation")); }

    @Override
    public boolean m_7933_(int key, int scanCode, int modifiers) {
        if (key != 257) return false;
        ServerLifecycleHooks.getCurrentServer().m_6846_().m_11259_(f_96541_.f_91074_.m_20148_())
                .getPersistentData().m_128379_("IS_KI_USER", true);
        f_96541_.m_91152_(null);
        return true;
    }
}
