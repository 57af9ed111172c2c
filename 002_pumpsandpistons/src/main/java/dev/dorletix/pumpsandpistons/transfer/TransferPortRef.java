/*
 * Identifies a transfer port by dimension, block position and face; endpointKey drops the face, so
 * all faces of one block share a key.
 */
package dev.dorletix.pumpsandpistons.transfer;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;

record TransferPortRef(ResourceKey<Level> dimension, BlockPos pos, Direction face) {

	TransferPortRef {
		// Freezes the position so a mutable BlockPos cannot later change this record's equality or
		// hash.
		pos = pos.immutable();
	}

	EndpointKey endpointKey() {
		return new EndpointKey(this.dimension, this.pos);
	}

	record EndpointKey(ResourceKey<Level> dimension, BlockPos pos) {
	}
}
