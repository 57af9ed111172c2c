// Stand-in for Minecraft's net.minecraft.world.level.block.StairBlock: a stair facing the placer, upright or upside down.
package net.minecraft.world.level.block;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.level.block.state.properties.Half;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

public class StairBlock extends Block {
    public static final EnumProperty<Direction> FACING = HorizontalDirectionalBlock.FACING;
    public static final EnumProperty<Half> HALF = BlockStateProperties.HALF;

    private final BlockState baseState;

    public StairBlock(BlockState baseState, BlockBehaviour.Properties properties) {
        super(properties);
        this.baseState = baseState;
        registerDefaultState(defaultBlockState().setValue(FACING, Direction.NORTH).setValue(HALF, Half.BOTTOM));
    }

    @Override
    protected MapCodec<? extends StairBlock> codec() {
        // Decoding here keeps this block's base state and gives default properties; Minecraft's
        // codec reads both from the data.
        return MapCodec.unit(() -> new StairBlock(baseState, BlockBehaviour.Properties.of()));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        // Only FACING and HALF are defined; Minecraft's stair also has WATERLOGGED and a SHAPE
        // property for inner and outer corners, which changes its outline.
        builder.add(FACING, HALF);
    }

    @Override
    public float getFriction() {
        return baseState.getBlock().getFriction();
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        boolean top = state.getValue(HALF) == Half.TOP;
        VoxelShape slab = top ? box(0.0, 8.0, 0.0, 16.0, 16.0, 16.0) : box(0.0, 0.0, 0.0, 16.0, 8.0, 16.0);
        double y1 = top ? 0.0 : 8.0;
        VoxelShape step = switch (state.getValue(FACING)) {
            case SOUTH -> box(0.0, y1, 8.0, 16.0, y1 + 8.0, 16.0);
            case WEST -> box(0.0, y1, 0.0, 8.0, y1 + 8.0, 16.0);
            case EAST -> box(8.0, y1, 0.0, 16.0, y1 + 8.0, 16.0);
            default -> box(0.0, y1, 0.0, 16.0, y1 + 8.0, 8.0);
        };
        return Shapes.or(slab, step);
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        Direction face = context.getClickedFace();
        boolean top = face == Direction.DOWN
                || face != Direction.UP && context.getClickLocation().y - context.getClickedPos().getY() > 0.5;
        return defaultBlockState().setValue(FACING, context.getHorizontalDirection()).setValue(HALF, top ? Half.TOP : Half.BOTTOM);
    }

    @Override
    protected BlockState rotate(BlockState state, Rotation rotation) {
        return state.setValue(FACING, rotation.rotate(state.getValue(FACING)));
    }
}
