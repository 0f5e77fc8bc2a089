// Stand-in for one of Palladium's screens.
package net.threetag.palladium.client.screen;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public class PowersScreen extends Screen {
    public PowersScreen() { super(Component.m_237113_("Powers")); }
}
