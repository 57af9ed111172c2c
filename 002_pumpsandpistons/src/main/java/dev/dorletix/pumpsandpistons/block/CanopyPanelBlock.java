package dev.dorletix.pumpsandpistons.block;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * A thin roof panel in the top quarter of its block. Its underside is not a sturdy face, which is
 * why the floodlight treats panels and lights as support of their own.
 */
public final class CanopyPanelBlock extends Block {
    public static final MapCodec<CanopyPanelBlock> CODEC = simpleCodec(CanopyPanelBlock::new);
    private static final VoxelShape SHAPE = box(0.0, 12.0, 0.0, 16.0, 16.0, 16.0);

    public CanopyPanelBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    protected MapCodec<? extends Block> codec() {
        return CODEC;
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return SHAPE;
    }
}
