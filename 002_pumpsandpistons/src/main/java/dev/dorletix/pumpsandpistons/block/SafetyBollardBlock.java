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
 * A round steel post that keeps vehicles off the pump island.
 */
public final class SafetyBollardBlock extends Block {
    public static final MapCodec<SafetyBollardBlock> CODEC = simpleCodec(SafetyBollardBlock::new);
    private static final VoxelShape SHAPE = box(5.0, 0.0, 5.0, 11.0, 14.0, 11.0);

    public SafetyBollardBlock(BlockBehaviour.Properties properties) {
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
