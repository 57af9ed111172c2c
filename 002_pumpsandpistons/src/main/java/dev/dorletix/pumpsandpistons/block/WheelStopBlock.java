/*
 * Defines a low bar block that stores a horizontal facing and picks one of two fixed boxes from
 * that facing's axis. Placement sets the facing from the player's look. The state definition
 * registers FACING so states can hold it, and getShape reads it back on every shape query. The
 * codec rebuilds the block from its properties through the constructor.
 */
package dev.dorletix.pumpsandpistons.block;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * A low concrete bar at the head of a parking bay, laid across the placer's view.
 */
public final class WheelStopBlock extends HorizontalDirectionalBlock {
    public static final MapCodec<WheelStopBlock> CODEC = simpleCodec(WheelStopBlock::new);
    /**
     * Full 16 pixels along X, 3 pixels high, and 6 pixels deep, centred between Z 5 and 11.
     */
    private static final VoxelShape ACROSS_X = box(0.0, 0.0, 5.0, 16.0, 3.0, 11.0);
    /**
     * The same 6 by 3 by 16 bar turned a quarter turn, so it spans the full length along Z.
     */
    private static final VoxelShape ACROSS_Z = box(5.0, 0.0, 0.0, 11.0, 3.0, 16.0);

    public WheelStopBlock(BlockBehaviour.Properties properties) {
        super(properties);
        // North is the default, so a state set directly without placement gets the ACROSS_X shape.
        registerDefaultState(defaultBlockState().setValue(FACING, Direction.NORTH));
    }

    @Override
    protected MapCodec<? extends HorizontalDirectionalBlock> codec() {
        return CODEC;
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        // The facing is the reverse of the look: a player looking north places a bar facing south.
        // Both facings share the Z axis, so either gives ACROSS_X.
        return defaultBlockState().setValue(FACING, context.getHorizontalDirection().getOpposite());
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        // A bar facing north or south runs along X.
        return state.getValue(FACING).getAxis() == Direction.Axis.Z ? ACROSS_X : ACROSS_Z;
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        // FACING has to be declared here, or the setValue calls in the constructor and in
        // placement fail because the property is missing from the state.
        builder.add(FACING);
    }
}
