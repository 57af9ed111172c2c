// Stand-in for Minecraft's net.minecraft.client.renderer.blockentity.state.BlockEntityRenderState:
// what a block entity renderer copies out of its block entity for one frame.
package net.minecraft.client.renderer.blockentity.state;

import net.minecraft.client.renderer.feature.ModelFeatureRenderer;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

public class BlockEntityRenderState {
    /** Full sky light; the stand-in has no light engine. */
    private static final int SKY_LIGHT = 15;

    public BlockPos blockPos = BlockPos.ZERO;
    public BlockState blockState;
    public BlockEntityType<?> blockEntityType;
    /** Packed light: block light (the block's own emission) in bits 4-7, sky light in bits 20-23. */
    public int lightCoords;
    public ModelFeatureRenderer.CrumblingOverlay breakProgress;

    /** Fills the fields every block entity shares. */
    public static void extractBase(BlockEntity blockEntity, BlockEntityRenderState state,
            ModelFeatureRenderer.CrumblingOverlay crumblingOverlay) {
        state.blockPos = blockEntity.getBlockPos();
        state.blockState = blockEntity.getBlockState();
        state.blockEntityType = blockEntity.getType();
        int blockLight = Math.clamp(state.blockState.getLightEmission(), 0, 15);
        state.lightCoords = blockLight << 4 | SKY_LIGHT << 20;
        state.breakProgress = crumblingOverlay;
    }
}
