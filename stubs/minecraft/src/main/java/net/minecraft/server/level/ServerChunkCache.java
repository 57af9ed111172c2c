// Stand-in for Minecraft's net.minecraft.server.level.ServerChunkCache: collects changed blocks and
// sends them, with their block entities' update packets, to the level's players at the end of a tick.
package net.minecraft.server.level;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientboundBlockUpdatePacket;
import net.minecraft.world.level.block.entity.BlockEntity;

public class ServerChunkCache {
    private final ServerLevel level;
    private final Set<BlockPos> changed = new LinkedHashSet<>();

    public ServerChunkCache(ServerLevel level) {
        this.level = level;
    }

    public void blockChanged(BlockPos pos) {
        changed.add(pos.immutable());
    }

    public void broadcastChanges() {
        for (BlockPos pos : List.copyOf(changed)) {
            level.broadcast(new ClientboundBlockUpdatePacket(pos, level.getBlockState(pos)));
            BlockEntity blockEntity = level.getBlockEntity(pos);
            Packet<?> update = blockEntity == null ? null : blockEntity.getUpdatePacket();
            if (update != null) {
                level.broadcast(update);
            }
        }
        changed.clear();
    }
}
