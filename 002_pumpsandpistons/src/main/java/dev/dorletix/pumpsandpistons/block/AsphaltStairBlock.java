/*
 * A stair block with no logic of its own; it hands the base state and properties straight to the
 * vanilla stair class.
 */
package dev.dorletix.pumpsandpistons.block;

import net.minecraft.world.level.block.StairBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

public final class AsphaltStairBlock extends StairBlock {
    public AsphaltStairBlock(BlockState baseState, BlockBehaviour.Properties properties) {
        super(baseState, properties);
    }
}
