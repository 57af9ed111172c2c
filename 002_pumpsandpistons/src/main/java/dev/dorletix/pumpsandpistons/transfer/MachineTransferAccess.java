/*
 * Adapts the block entity at a transfer port into the Source and Target interfaces of
 * TransferHoseLogic. Pumpjacks, compact refineries and fuel pumps are the supported kinds. Each
 * adapter reads and writes the live block entity on every call instead of copying values, so a
 * change in stock between ticks shows up on the next call. Any other block, an unloaded position
 * or a removed block entity yields null, which the transfer logic treats as an invalid endpoint.
 */
package dev.dorletix.pumpsandpistons.transfer;

import dev.dorletix.pumpsandpistons.FuelPumpVehicleIntegration;
import dev.dorletix.pumpsandpistons.FuelType;
import dev.dorletix.pumpsandpistons.PumpCanTransferManager;
import dev.dorletix.pumpsandpistons.block.entity.CompactRefineryBlockEntity;
import dev.dorletix.pumpsandpistons.block.entity.FuelPumpBlockEntity;
import dev.dorletix.pumpsandpistons.block.entity.PumpjackBlockEntity;

import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.entity.BlockEntity;

import org.jetbrains.annotations.Nullable;

final class MachineTransferAccess {
    private MachineTransferAccess() {
    }

    @Nullable
    static BlockEntity blockEntity(ServerLevel level, TransferPortRef ref) {
        // The chunk is checked for being loaded before the block entity is read, so probing a port
        // never loads the chunk.
        if (!level.isLoaded(ref.pos())) return null;
        BlockEntity blockEntity = level.getBlockEntity(ref.pos());
        // A block entity that is still indexed but already removed is treated as if it were
        // absent.
        return blockEntity == null || blockEntity.isRemoved() ? null : blockEntity;
    }

    @Nullable
    static TransferHoseLogic.Source source(ServerLevel level, TransferPortRef ref, @Nullable IndustrialFluid expectedFluid) {
        BlockEntity blockEntity = blockEntity(level, ref);
        // A pumpjack is always a crude source, whatever face the port is on.
        if (blockEntity instanceof PumpjackBlockEntity pumpjack) {
            return new TransferHoseLogic.Source() {
                @Override public IndustrialFluid fluid() { return IndustrialFluid.CRUDE; }
                @Override public int availableMl() { return pumpjack.crudeAmountMl(); }
                @Override public int extractMl(int requestedMl) { return pumpjack.extractTransferredCrudeMl(requestedMl); }
                @Override public void restoreMl(int amountMl) { pumpjack.restoreTransferredCrudeMl(amountMl); }
            };
        }
        if (blockEntity instanceof CompactRefineryBlockEntity refinery) {
            // A refinery offers a fluid only on a face that currently has output. A face with no
            // fluid returns null rather than an empty source.
            IndustrialFluid fluid = refinery.transferredFluidAt(ref.face());
            if (fluid == null) return null;
            return new TransferHoseLogic.Source() {
                @Override public IndustrialFluid fluid() { return fluid; }
                @Override public int availableMl() { return refinery.transferredAmountMl(ref.face()); }
                @Override public int extractMl(int requestedMl) { return refinery.extractTransferredMl(ref.face(), requestedMl); }
                @Override public void restoreMl(int amountMl) { refinery.restoreTransferredMl(ref.face(), fluid, amountMl); }
            };
        }
        if (blockEntity instanceof FuelPumpBlockEntity pump) {
            // An empty pump takes its type from the fluid the hose expects. For example, a hose
            // that was moving diesel keeps seeing a diesel source with zero available, so the
            // logic reports it as source-empty.
            FuelType type = pump.amountMl() == 0 && expectedFluid != null ? expectedFluid.fuelType() : pump.fuelType();
            // A pump that has no fuel, cannot dispense, or is busy with a can or a vehicle is not
            // offered as a source. An empty pump still is for a hose that expects its fluid, so a
            // pump the hose drains ends the transfer as source-empty.
            if (type == FuelType.NONE || pump.amountMl() > 0 && !pump.canDispenseStoredFuel() ||
                    PumpCanTransferManager.isPumpBusy(pump) || FuelPumpVehicleIntegration.isPumpBusy(pump)) return null;
            // This conversion does not throw, because the NONE type was already rejected above.
            IndustrialFluid fluid = IndustrialFluid.fromFuelType(type);
            return new TransferHoseLogic.Source() {
                @Override public IndustrialFluid fluid() { return fluid; }
                @Override public int availableMl() {
                    // The type and busy checks are repeated on every read, so a pump that switches
                    // fuel or is taken by a can or a vehicle mid-transfer reports zero from then
                    // on.
                    return pump.fuelType() == type && !PumpCanTransferManager.isPumpBusy(pump) &&
                            !FuelPumpVehicleIntegration.isPumpBusy(pump) ? pump.amountMl() : 0;
                }
                @Override public int extractMl(int requestedMl) {
                    // Extraction goes through availableMl first, so it inherits the same type and
                    // busy guards before the pump's refuel extraction is called.
                    return availableMl() > 0 ? pump.extractForRefuel(requestedMl) : 0;
                }
                // Restoring a remainder passes the captured type, so returned fuel keeps the type
                // it was extracted as.
                @Override public void restoreMl(int amountMl) { pump.restoreTransferredFuel(type, amountMl); }
            };
        }
        return null;
    }

    @Nullable
    static TransferHoseLogic.Target target(ServerLevel level, TransferPortRef ref, IndustrialFluid expectedFluid) {
        BlockEntity blockEntity = blockEntity(level, ref);
        if (blockEntity instanceof PumpjackBlockEntity pumpjack) {
            return new TransferHoseLogic.Target() {
                // A pumpjack accepts only crude, and its free room is capacity minus stock,
                // floored at zero.
                @Override public boolean accepts(IndustrialFluid fluid) { return fluid == IndustrialFluid.CRUDE; }
                @Override public int capacityMl(IndustrialFluid fluid) {
                    return accepts(fluid) ? Math.max(0, pumpjack.capacityMl() - pumpjack.crudeAmountMl()) : 0;
                }
                @Override public int insertMl(IndustrialFluid fluid, int requestedMl) {
                    return accepts(fluid) ? pumpjack.insertTransferredCrudeMl(requestedMl) : 0;
                }
            };
        }
        if (blockEntity instanceof CompactRefineryBlockEntity refinery) {
            return new TransferHoseLogic.Target() {
                @Override public boolean accepts(IndustrialFluid fluid) {
                    // The top face reports that it accepts crude even when it has no input room.
                    // In that case capacity is zero and the transfer stops as target-full instead
                    // of wrong-fluid.
                    return refinery.transferredInputCapacityMl(ref.face(), fluid) > 0 ||
                            ref.face() == Direction.UP && fluid == IndustrialFluid.CRUDE;
                }
                @Override public int capacityMl(IndustrialFluid fluid) {
                    return refinery.transferredInputCapacityMl(ref.face(), fluid);
                }
                @Override public int insertMl(IndustrialFluid fluid, int requestedMl) {
                    return refinery.insertTransferredMl(ref.face(), fluid, requestedMl);
                }
            };
        }
        if (blockEntity instanceof FuelPumpBlockEntity pump) {
            return new TransferHoseLogic.Target() {
                @Override public boolean accepts(IndustrialFluid fluid) {
                    // Crude maps to NONE, so a pump never accepts or stores crude.
                    FuelType type = fluid.fuelType();
                    return type != FuelType.NONE && pump.acceptsTransferredFuel(type);
                }
                @Override public int capacityMl(IndustrialFluid fluid) {
                    FuelType type = fluid.fuelType();
                    return type == FuelType.NONE ? 0 : pump.transferredFuelCapacityMl(type);
                }
                @Override public int insertMl(IndustrialFluid fluid, int requestedMl) {
                    FuelType type = fluid.fuelType();
                    return type == FuelType.NONE ? 0 : pump.insertTransferredFuel(type, requestedMl);
                }
            };
        }
        return null;
    }

    /**
     * This check looks only at the block entity's class, so a machine that would return a null
     * source or target here still counts as a transfer machine.
     */
    static boolean isTransferMachine(ServerLevel level, TransferPortRef ref) {
        BlockEntity blockEntity = blockEntity(level, ref);
        return blockEntity instanceof PumpjackBlockEntity || blockEntity instanceof CompactRefineryBlockEntity ||
                blockEntity instanceof FuelPumpBlockEntity;
    }
}
