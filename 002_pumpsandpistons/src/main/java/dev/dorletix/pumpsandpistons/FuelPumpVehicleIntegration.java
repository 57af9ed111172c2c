/*
 * Holds one replaceable Handler that vehicle code can plug in, and exposes static wrappers that
 * pump code calls whether or not a handler exists. Until register succeeds, the slot holds a
 * built-in no-op that reports pumps as idle and passes on hose toggles. Every wrapper catches
 * RuntimeException and LinkageError from the handler, logs it and returns a fallback, so a failing
 * integration does not throw into the caller.
 */
package dev.dorletix.pumpsandpistons;

import dev.dorletix.pumpsandpistons.block.entity.FuelPumpBlockEntity;

import java.util.Objects;

import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Deprecated(forRemoval = false)
public final class FuelPumpVehicleIntegration {
    private static final Logger LOGGER = LoggerFactory.getLogger("pumps_and_pistons/legacy-fuel-session");

    /**
     * Sentinel default. register and isAvailable compare against this exact instance, so it must
     * not be replaced with an equal copy.
     */
    private static final Handler NOOP = new Handler() {
        @Override
        public boolean isPumpBusy(final FuelPumpBlockEntity pump) {
            return false;
        }

        @Override
        public InteractionResult togglePumpHose(final Player player, final FuelPumpBlockEntity pump) {
            return InteractionResult.PASS;
        }
    };

    /**
     * Volatile so the wrappers see a registration made on another thread without taking the lock.
     */
    private static volatile Handler handler = NOOP;

    private FuelPumpVehicleIntegration() {
    }

    @Deprecated(forRemoval = false)
    public static synchronized void register(final Handler replacement) {
        Objects.requireNonNull(replacement, "replacement");
        if (handler != NOOP) {
            throw new IllegalStateException("A fuel-pump vehicle integration is already registered");
        }
        handler = replacement;
    }

    public static boolean isAvailable() {
        return handler != NOOP;
    }

    public static boolean isPumpBusy(final FuelPumpBlockEntity pump) {
        try {
            return handler.isPumpBusy(pump);
        } catch (RuntimeException | LinkageError error) {
            LOGGER.error("Legacy fuel-pump integration failed while checking pump state", error);
            // On failure the pump is reported busy rather than free, and isPlayerRefueling below
            // likewise reports true.
            return true;
        }
    }

    public static boolean isPlayerRefueling(final Player player) {
        try {
            return handler.isPlayerRefueling(player);
        } catch (RuntimeException | LinkageError error) {
            LOGGER.error("Legacy fuel-pump integration failed while checking player state", error);
            return true;
        }
    }

    public static InteractionResult togglePumpHose(final Player player, final FuelPumpBlockEntity pump) {
        try {
            final var result = handler.togglePumpHose(player, pump);
            // A handler returning null is read as PASS.
            return result == null ? InteractionResult.PASS : result;
        } catch (RuntimeException | LinkageError error) {
            LOGGER.error("Legacy fuel-pump integration failed while toggling a hose", error);
            return InteractionResult.PASS;
        }
    }

    @Deprecated(forRemoval = false)
    public interface Handler {
        boolean isPumpBusy(FuelPumpBlockEntity pump);

        default boolean isPlayerRefueling(final Player player) {
            return false;
        }

        InteractionResult togglePumpHose(Player player, FuelPumpBlockEntity pump);
    }
}
