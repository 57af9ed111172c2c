package dev.dorletix.pumpsandpistons.block;

import com.mojang.serialization.MapCodec;

import dev.dorletix.pumpsandpistons.PumpsAndPistons;
import dev.dorletix.pumpsandpistons.block.entity.CompactRefineryBlockEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.phys.BlockHitResult;

/**
 * ACTIVE must be part of every state, since the light level reads it while the block is built. The
 * clicked face picks the port: UP is crude, clockwise of FACING petrol, counter-clockwise diesel.
 */
public final class CompactRefineryBlock extends HorizontalDirectionalBlock implements EntityBlock {
    public static final MapCodec<CompactRefineryBlock> CODEC = simpleCodec(CompactRefineryBlock::new);
    public static final BooleanProperty ACTIVE = BooleanProperty.create("active");

    public CompactRefineryBlock(BlockBehaviour.Properties properties) {
        super(properties);
        registerDefaultState(defaultBlockState().setValue(FACING, Direction.NORTH).setValue(ACTIVE, false));
    }

    @Override
    protected MapCodec<? extends HorizontalDirectionalBlock> codec() {
        return CODEC;
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        // The gauge panel is drawn on the FACING side, so it faces the placer.
        return defaultBlockState().setValue(FACING, context.getHorizontalDirection().getOpposite());
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(FACING, ACTIVE);
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new CompactRefineryBlockEntity(pos, state);
    }

    /**
     * Server only: the tick changes the batch, heat and tanks and sets the block state, so a client
     * ticker would fork the client copy.
     */
    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
        return !level.isClientSide() && type == PumpsAndPistons.COMPACT_REFINERY_ENTITY
                ? (tickLevel, pos, tickState, entity) -> CompactRefineryBlockEntity.tick(tickLevel, pos, tickState, (CompactRefineryBlockEntity) entity)
                : null;
    }

    @Override
    protected InteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos, Player player,
                                          InteractionHand hand, BlockHitResult hit) {
        if (stack.isEmpty()) {
            return InteractionResult.TRY_WITH_EMPTY_HAND;
        }
        return level.getBlockEntity(pos) instanceof CompactRefineryBlockEntity refinery
                ? refinery.interactWithItem(player, hand, stack, hit.getDirection())
                : InteractionResult.PASS;
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
        return level.getBlockEntity(pos) instanceof CompactRefineryBlockEntity refinery
                ? refinery.interactWithoutItem(player)
                : InteractionResult.PASS;
    }

    @Override
    protected boolean hasAnalogOutputSignal(BlockState state) {
        return true;
    }

    @Override
    protected int getAnalogOutputSignal(BlockState state, Level level, BlockPos pos, Direction direction) {
        return level.getBlockEntity(pos) instanceof CompactRefineryBlockEntity refinery ? refinery.comparatorSignal() : 0;
    }

    /**
     * Runs while the block entity still stands. The residue drops as bitumen; liquids are lost.
     */
    @Override
    public BlockState playerWillDestroy(Level level, BlockPos pos, BlockState state, Player player) {
        if (!level.isClientSide() && level.getBlockEntity(pos) instanceof CompactRefineryBlockEntity refinery) {
            int residue = refinery.takeResidueForDrop();
            if (residue > 0) {
                popResource(level, pos, new ItemStack(PumpsAndPistons.BITUMEN_RESIDUE, residue));
            }
        }
        return super.playerWillDestroy(level, pos, state, player);
    }
}
