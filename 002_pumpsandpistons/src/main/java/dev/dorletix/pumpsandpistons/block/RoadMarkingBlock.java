/*
 * A flat marking stripe, one sixteenth tall, laid along the direction the player faced when
 * placing it. Its shape depends only on the axis, so north and south share one stripe and east and
 * west share another, while the stored FACING keeps all four directions. Everything else comes
 * from the carpet class.
 */
package dev.dorletix.pumpsandpistons.block;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.CarpetBlock;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.jetbrains.annotations.Nullable;

public final class RoadMarkingBlock extends CarpetBlock {
    /**
     * Reuses the shared horizontal facing property, so only the four horizontal directions can be
     * stored.
     */
    public static final EnumProperty<Direction> FACING = HorizontalDirectionalBlock.FACING;
    private static final MapCodec<RoadMarkingBlock> CODEC = simpleCodec(RoadMarkingBlock::new);
    /**
     * The stripe is 3 sixteenths wide and centred on 8 (6.5 to 9.5), running the full block
     * length.
     */
    private static final VoxelShape NORTH_SOUTH = box(6.5, 0.0, 0.0, 9.5, 1.0, 16.0);
    private static final VoxelShape EAST_WEST = box(0.0, 0.0, 6.5, 16.0, 1.0, 9.5);

    public RoadMarkingBlock(BlockBehaviour.Properties properties) {
        super(properties);
        registerDefaultState(defaultBlockState().setValue(FACING, Direction.NORTH));
    }

    @Override
    public MapCodec<? extends CarpetBlock> codec() {
        return CODEC;
    }

    @Override
    public @Nullable BlockState getStateForPlacement(BlockPlaceContext context) {
        // Unlike the floodlight, the facing is not reversed: a player looking east places an
        // east-facing stripe.
        return defaultBlockState().setValue(FACING, context.getHorizontalDirection());
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(FACING);
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        // FACING values on the X axis (east and west) give the stripe running along x; north and
        // south give the one along z.
        return state.getValue(FACING).getAxis() == Direction.Axis.X ? EAST_WEST : NORTH_SOUTH;
    }
}
