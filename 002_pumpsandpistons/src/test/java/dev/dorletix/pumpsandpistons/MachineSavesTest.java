/*
 * Checks that machine contents survive a server restart in a temporary world. TestGame places a
 * fuel pump, a pumpjack and a compact refinery before each test and closes the game afterward. One
 * test fills all three machines and compares their amounts after a restart. The other edits the
 * saved refinery record and checks that the machine reloads with its batch persistence locked and
 * keeps that lock through a further restart.
 */
package dev.dorletix.pumpsandpistons;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.dorletix.pumpsandpistons.block.entity.CompactRefineryBlockEntity;
import dev.dorletix.pumpsandpistons.block.entity.FuelPumpBlockEntity;
import dev.dorletix.pumpsandpistons.block.entity.PumpjackBlockEntity;
import dev.dorletix.pumpsandpistons.transfer.IndustrialFluid;

import java.nio.file.Path;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class MachineSavesTest {
    /**
     * The machines sit two blocks apart in one row, so each position holds its own block entity.
     */
    private static final BlockPos PUMP = new BlockPos(0, 64, 0);
    private static final BlockPos PUMPJACK = new BlockPos(2, 64, 0);
    private static final BlockPos REFINERY = new BlockPos(4, 64, 0);

    @TempDir
    Path world;
    private TestGame game;

    @BeforeEach
    void start() {
        game = TestGame.start(world);
        game.level.setBlockAndUpdate(PUMP, PumpsAndPistons.FUEL_PUMP.defaultBlockState());
        game.level.setBlockAndUpdate(PUMPJACK, PumpsAndPistons.PUMPJACK.defaultBlockState());
        game.level.setBlockAndUpdate(REFINERY, PumpsAndPistons.COMPACT_REFINERY.defaultBlockState());
    }

    @AfterEach
    void stop() {
        game.close();
    }

    @Test
    void machinesKeepTheirContentsAcrossARestart() {
        ((FuelPumpBlockEntity) game.level.getBlockEntity(PUMP)).insertForCan(FuelType.DIESEL, 12_340);
        ((PumpjackBlockEntity) game.level.getBlockEntity(PUMPJACK)).insertTransferredCrudeMl(4_560);
        CompactRefineryBlockEntity refinery = (CompactRefineryBlockEntity) game.level.getBlockEntity(REFINERY);
        refinery.insertTransferredMl(Direction.UP, IndustrialFluid.CRUDE, 20_000);
        // Fifty ticks pass before the restart, and the refinery is still expected to hold the full
        // 20000 ml of crude afterward; for the pump, the fuel type must survive as well as the
        // amount.
        game.tick(50);

        game.restart();
        FuelPumpBlockEntity pump = (FuelPumpBlockEntity) game.level.getBlockEntity(PUMP);
        assertEquals(12_340, pump.amountMl());
        assertEquals(FuelType.DIESEL, pump.fuelType());
        assertEquals(4_560, ((PumpjackBlockEntity) game.level.getBlockEntity(PUMPJACK)).crudeAmountMl());
        assertEquals(20_000, ((CompactRefineryBlockEntity) game.level.getBlockEntity(REFINERY)).crudeAmountMl());
    }

    @Test
    void anUntrustedRefineryBatchLoadsLockedAndIsKept() {
        ((CompactRefineryBlockEntity) game.level.getBlockEntity(REFINERY)).insertTransferredMl(Direction.UP, IndustrialFluid.CRUDE, 20_000);
        // The callback picks the block entity record whose Pos long equals the refinery's, then
        // adds an Unexpected key to its ActiveBatchPayload so the payload no longer matches what
        // was saved.
        game.restart(() -> game.editSave("BlockEntities", entry -> entry.getLongOr("Pos", 0L) == REFINERY.asLong(), data -> {
            CompoundTag payload = data.getCompoundOrEmpty("ActiveBatchPayload");
            payload.putInt("Unexpected", 1);
            data.put("ActiveBatchPayload", payload);
        }));
        CompactRefineryBlockEntity locked = (CompactRefineryBlockEntity) game.level.getBlockEntity(REFINERY);
        assertTrue(locked.isBatchPersistenceLocked());
        // A second restart with no edits must still load locked, so the lock itself is kept in the
        // save.
        game.restart();
        assertTrue(((CompactRefineryBlockEntity) game.level.getBlockEntity(REFINERY)).isBatchPersistenceLocked());
    }
}
