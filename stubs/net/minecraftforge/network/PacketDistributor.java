// Stand-in for Forge's PacketDistributor: one player as a packet's target.
package net.minecraftforge.network;

import net.minecraft.server.level.ServerPlayer;

import java.util.function.Supplier;

public class PacketDistributor<T> {
    /**
     * Forge offers many more targets; this stub has only PLAYER.
     */
    public static final PacketDistributor<ServerPlayer> PLAYER = new PacketDistributor<>();

    public PacketTarget with(Supplier<T> target) { return new PacketTarget((ServerPlayer) target.get()); }

    public record PacketTarget(ServerPlayer player) {}
}
