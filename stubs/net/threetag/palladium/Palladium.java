// Stand-in for Palladium (palladium): the mod itself; its powers are in net.threetag.palladium.power.
package net.threetag.palladium;

import net.minecraftforge.fml.common.Mod;

@Mod("palladium")
public class Palladium {}
