/*
 * Defines a hanging light that must sit under a block that supports it: either a canopy panel or
 * canopy light, or any block whose bottom face is sturdy. When placed, the light faces the player.
 * PENDANT is set at placement when the block above is one of the two canopy blocks. After that,
 * updateShape keeps PENDANT in step whenever the block above changes, and replaces the light with
 * air once its support fails. The outline is picked from eight precombined shapes by facing and
 * PENDANT, while collision is empty so entities pass through.
 */
package dev.dorletix.pumpsandpistons.block;

import com.mojang.serialization.MapCodec;

import dev.dorletix.pumpsandpistons.PumpsAndPistons;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.ScheduledTickAccess;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.jetbrains.annotations.Nullable;

public final class CanopyFloodlightBlock extends HorizontalDirectionalBlock {
    public static final MapCodec<CanopyFloodlightBlock> CODEC = simpleCodec(CanopyFloodlightBlock::new);
    public static final BooleanProperty PENDANT = BooleanProperty.create("pendant");

    /**
     * Short hanger near the top of the block, in sixteenths: a stem 7 to 9 across from height 13
     * to 15, then a plate 5 to 11 across from 15 to 16.
     */
    private static final VoxelShape SHORT_MOUNT = Shapes.or(
            box(7.0, 13.0, 7.0, 9.0, 15.0, 9.0),
            box(5.0, 15.0, 5.0, 11.0, 16.0, 11.0)
    );
    /**
     * The pendant hanger rises past the block's own top, up to 28 sixteenths, so the outline
     * reaches into the space of the block overhead.
     */
    private static final VoxelShape PENDANT_MOUNT = Shapes.or(
            box(7.0, 13.0, 7.0, 9.0, 27.0, 9.0),
            box(5.0, 27.0, 5.0, 11.0, 28.0, 11.0)
    );
    /**
     * Each head is offset toward its facing side: north spans z 1 to 10, while south spans z 6 to
     * 15.
     */
    private static final VoxelShape NORTH_HEAD = box(2.0, 7.5, 1.0, 14.0, 15.0, 10.0);
    private static final VoxelShape EAST_HEAD = box(6.0, 7.5, 2.0, 15.0, 15.0, 14.0);
    private static final VoxelShape SOUTH_HEAD = box(2.0, 7.5, 6.0, 14.0, 15.0, 15.0);
    private static final VoxelShape WEST_HEAD = box(1.0, 7.5, 2.0, 10.0, 15.0, 14.0);

    /**
     * The shapes are combined once here, so getShape only picks one and never builds a union per
     * call.
     */
    private static final VoxelShape NORTH_SHORT = Shapes.or(SHORT_MOUNT, NORTH_HEAD);
    private static final VoxelShape EAST_SHORT = Shapes.or(SHORT_MOUNT, EAST_HEAD);
    private static final VoxelShape SOUTH_SHORT = Shapes.or(SHORT_MOUNT, SOUTH_HEAD);
    private static final VoxelShape WEST_SHORT = Shapes.or(SHORT_MOUNT, WEST_HEAD);

    private static final VoxelShape NORTH_PENDANT = Shapes.or(PENDANT_MOUNT, NORTH_HEAD);
    private static final VoxelShape EAST_PENDANT = Shapes.or(PENDANT_MOUNT, EAST_HEAD);
    private static final VoxelShape SOUTH_PENDANT = Shapes.or(PENDANT_MOUNT, SOUTH_HEAD);
    private static final VoxelShape WEST_PENDANT = Shapes.or(PENDANT_MOUNT, WEST_HEAD);

    public CanopyFloodlightBlock(BlockBehaviour.Properties properties) {
        super(properties);
        registerDefaultState(defaultBlockState().setValue(FACING, Direction.NORTH).setValue(PENDANT, false));
    }

    @Override
    protected MapCodec<? extends HorizontalDirectionalBlock> codec() {
        return CODEC;
    }

    @Override
    public @Nullable BlockState getStateForPlacement(BlockPlaceContext context) {
        // The block above is read before the state is built, so PENDANT already matches what the
        // light hangs from.
        BlockState support = context.getLevel().getBlockState(context.getClickedPos().above());
        BlockState state = defaultBlockState()
                .setValue(FACING, context.getHorizontalDirection().getOpposite())
                .setValue(PENDANT, isThinCanopy(support));
        // Returning null cancels the placement when nothing above can hold the light.
        return state.canSurvive(context.getLevel(), context.getClickedPos()) ? state : null;
    }

    @Override
    protected boolean canSurvive(BlockState state, LevelReader level, BlockPos pos) {
        BlockPos supportPos = pos.above();
        BlockState support = level.getBlockState(supportPos);
        // Canopy blocks are accepted whatever their bottom face. Any other block needs a sturdy
        // downward face.
        return isThinCanopy(support) || support.isFaceSturdy(level, supportPos, Direction.DOWN);
    }

    private static boolean isThinCanopy(BlockState support) {
        return support.is(PumpsAndPistons.CANOPY_PANEL) || support.is(PumpsAndPistons.CANOPY_LIGHT);
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        boolean pendant = state.getValue(PENDANT);
        // NORTH and any unlisted value fall to the north shapes. FACING can only hold the four
        // horizontal directions.
        return switch (state.getValue(FACING)) {
            case EAST -> pendant ? EAST_PENDANT : EAST_SHORT;
            case SOUTH -> pendant ? SOUTH_PENDANT : SOUTH_SHORT;
            case WEST -> pendant ? WEST_PENDANT : WEST_SHORT;
            default -> pendant ? NORTH_PENDANT : NORTH_SHORT;
        };
    }

    @Override
    protected VoxelShape getCollisionShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        // Entities walk through the light; only the outline from getShape is used for targeting
        // it.
        return Shapes.empty();
    }

    @Override
    protected BlockState updateShape(BlockState state, LevelReader level, ScheduledTickAccess tickAccess, BlockPos pos,
                                     Direction direction, BlockPos neighborPos, BlockState neighborState, RandomSource random) {
        // Only a change above affects support or PENDANT. Changes on other sides go to the default
        // handling.
        if (direction == Direction.UP) {
            // Survival is rechecked with the new block above in place; returning air removes the
            // light when its support is gone.
            if (!state.canSurvive(level, pos)) {
                return Blocks.AIR.defaultBlockState();
            }
            // PENDANT follows the new block above. For example, replacing a canopy panel with
            // stone flips it from true to false while the light stays.
            return state.setValue(PENDANT, isThinCanopy(neighborState));
        }
        return super.updateShape(state, level, tickAccess, pos, direction, neighborPos, neighborState, random);
    }

    @Override
    protected BlockState rotate(BlockState state, Rotation rotation) {
        return state.setValue(FACING, rotation.rotate(state.getValue(FACING)));
    }

    @Override
    protected BlockState mirror(BlockState state, Mirror mirror) {
        // Mirroring reuses rotation: the mirror supplies the rotation that maps the current facing
        // to its mirrored one.
        return state.rotate(mirror.getRotation(state.getValue(FACING)));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        // Both properties must be added here, or setting them in the constructor's default state
        // would fail.
        builder.add(FACING, PENDANT);
    }
}
