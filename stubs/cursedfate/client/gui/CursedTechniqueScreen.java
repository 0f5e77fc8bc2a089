// Stand-in for one of Cursed Fate's screens.
package cursedfate.client.gui;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public class CursedTechniqueScreen extends Screen {
    public CursedTechniqueScreen() { super(Component.m_237113_("Cursed Technique")); }
}
