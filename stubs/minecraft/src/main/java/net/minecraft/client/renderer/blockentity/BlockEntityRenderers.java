// Stand-in for Minecraft's net.minecraft.client.renderer.blockentity.BlockEntityRenderers: the
// renderer providers registered per block entity type.
package net.minecraft.client.renderer.blockentity;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.renderer.blockentity.state.BlockEntityRenderState;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;

public final class BlockEntityRenderers {
    private static final Map<BlockEntityType<?>, BlockEntityRendererProvider<?, ?>> PROVIDERS = new HashMap<>();

    private BlockEntityRenderers() {
    }

    public static <T extends BlockEntity, S extends BlockEntityRenderState> void register(
            BlockEntityType<? extends T> type, BlockEntityRendererProvider<T, S> provider) {
        PROVIDERS.put(type, provider);
    }

    /**
     * A new renderer for the type, or null if none is registered. It is typed loosely so a frame
     * loop can hand it any block entity of that type and the state it created.
     */
    @SuppressWarnings("unchecked")
    public static BlockEntityRenderer<BlockEntity, BlockEntityRenderState> createRenderer(BlockEntityType<?> type) {
        BlockEntityRendererProvider<?, ?> provider = PROVIDERS.get(type);
        if (provider == null) {
            return null;
        }
        return (BlockEntityRenderer<BlockEntity, BlockEntityRenderState>) provider.create(new BlockEntityRendererProvider.Context());
    }
}
