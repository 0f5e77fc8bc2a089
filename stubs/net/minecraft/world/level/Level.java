// Stand-in for Minecraft's Level: a dimension that keeps the blocks set in it (others read as
// air), its item entities and a shared spawn, and says whether it is client side.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.level.block.BlockState;
import net.minecraft.world.level.block.Blocks;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Level implements LevelAccessor {
    public static final ResourceKey<Level> OVERWORLD = ResourceKey.m_135785_(Registries.f_256858_, new ResourceLocation("minecraft", "overworld"));

    private final ResourceKey<Level> dimension;
    private final boolean clientSide;
    protected final MinecraftServer server;
    private final Map<BlockPos, BlockState> blocks = new HashMap<>();
    public final List<ItemEntity> items = new ArrayList<>();
    /** The spawn every level starts with, a plain spot above the origin. */
    private final BlockPos spawn = new BlockPos(0, 64, 0);

    public Level(ResourceKey<Level> dimension, boolean clientSide, MinecraftServer server) {
        this.dimension = dimension;
        this.clientSide = clientSide;
        this.server = server;
    }

    /** dimension */
    public ResourceKey<Level> m_46472_() { return dimension; }

    /** isClientSide */
    public boolean m_5776_() { return clientSide; }

    /** getGameTime: the server's clock */
    public long m_46467_() { return server == null ? 0 : server.gameTime; }

    /** getBlockState */
    public BlockState m_8055_(BlockPos pos) { return blocks.getOrDefault(pos, Blocks.AIR.m_49966_()); }

    /** setBlock */
    public boolean m_46597_(BlockPos pos, BlockState state) {
        blocks.put(pos, state);
        // Always true here; the game gives false when nothing is placed, e.g. outside build
        // height.
        return true;
    }

    /** getSharedSpawnPos */
    public BlockPos m_220360_() { return spawn; }
}
