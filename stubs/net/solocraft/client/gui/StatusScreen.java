// Stand-in for one of Solo Leveling's screens.
package net.solocraft.client.gui;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public class StatusScreen extends Screen {
    public StatusScreen() { super(Component.m_237113_("Status")); }
}
