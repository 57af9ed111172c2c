/*
 * Gives each automobile entity a fuel tank. Amount, fuel type, required type and effective
 * capacity live in synched entity data, so client and server read the same values. Amount, type,
 * burn remainder and the starter-reserve flag are also written to save data. On load, before each
 * server tick and on save, the stored state goes through AutomobileFuelState.sanitize against the
 * engine's configured profile, and a one-time starter reserve is granted. Each tick first blocks
 * acceleration and warns the driver when a powered engine lacks usable fuel, then burns fuel from
 * horizontal distance travelled, carrying fractional millilitres in a remainder; insertFuel and
 * extractFuel are the other ways the tank changes.
 */
package dev.dorletix.pumpsandpistons.mixin;

import dev.dorletix.pumpsandpistons.AutomobileFuelState;
import dev.dorletix.pumpsandpistons.AutomobilityConfig;
import dev.dorletix.pumpsandpistons.DriverFuelWarningState;
import dev.dorletix.pumpsandpistons.FuelConsumptionMath;
import dev.dorletix.pumpsandpistons.FuelType;
import dev.dorletix.pumpsandpistons.FuelledAutomobile;
import dev.dorletix.pumpsandpistons.compat.automobility.AutomobilityFuelPolicy;
import dev.dorletix.pumpsandpistons.onboarding.OnboardingAdvancements;

import io.github.foundationgames.automobility.entity.AutomobileEntity;

import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(AutomobileEntity.class)
public abstract class AutomobileEntityMixin implements FuelledAutomobile {
    @Unique private static final Logger pumpsandpistons$LOGGER =
            LoggerFactory.getLogger("pumps_and_pistons_automobility/fuel-state");
    /**
     * The four accessors below are the only store for tank state. The getters read them on both
     * sides, so every change must go through getEntityData().set.
     */
    @Unique private static final EntityDataAccessor<Integer> AUTOFUEL_AMOUNT = SynchedEntityData.defineId(AutomobileEntity.class, EntityDataSerializers.INT);
    /**
     * Holds a FuelType id, turned back into a type with FuelType.byId.
     */
    @Unique private static final EntityDataAccessor<Integer> AUTOFUEL_TYPE = SynchedEntityData.defineId(AutomobileEntity.class, EntityDataSerializers.INT);
    /**
     * Mirrors the engine's required fuel for clients, which read it from here instead of asking
     * AutomobilityFuelPolicy.
     */
    @Unique private static final EntityDataAccessor<Integer> AUTOFUEL_REQUIRED_TYPE = SynchedEntityData.defineId(AutomobileEntity.class, EntityDataSerializers.INT);
    /**
     * Mirrors the effective capacity for clients; the server recomputes it in getCapacityMl.
     */
    @Unique private static final EntityDataAccessor<Integer> AUTOFUEL_CAPACITY =
            SynchedEntityData.defineId(AutomobileEntity.class, EntityDataSerializers.INT);

    /**
     * Its accelerating and braking flags are cleared in beforeTick when the engine cannot run on
     * the current fuel.
     */
    @Shadow @Final public AutomobileEntity.Input input;

    /**
     * Read only to decide whether braking is also cleared once the car has nearly stopped.
     */
    @Shadow private float engineSpeed;
    /**
     * NaN means no position has been recorded yet, so the first server tick after construction
     * only stores the position and burns nothing.
     */
    @Unique private double pumpsandpistons$lastX = Double.NaN;
    @Unique private double pumpsandpistons$lastZ = Double.NaN;
    /**
     * Horizontal distance moved in the previous tick, fed back as the earlier speed for the
     * acceleration multiplier.
     */
    @Unique private double pumpsandpistons$lastObservedSpeed;
    /**
     * Fractional millilitres burned but not yet taken from the tank; carried across ticks and
     * saved so small per-tick burns add up.
     */
    @Unique private double pumpsandpistons$remainder;
    /**
     * Its update result decides whether an overlay warning is sent this tick.
     */
    @Unique private final DriverFuelWarningState pumpsandpistons$driverWarning = new DriverFuelWarningState();
    /**
     * Persisted so that reloading a car never grants the starter reserve a second time.
     */
    @Unique private boolean pumpsandpistons$starterReserveGranted;
    /**
     * -1 means no profile has been seen yet, so the first comparison in beforeTick does not count
     * as a profile change.
     */
    @Unique private int pumpsandpistons$lastConfiguredCapacity = -1;

    /**
     * Starts as an empty, untyped tank with NONE required and zero capacity, until read or the
     * first server tick fills in real values.
     */
    @Inject(method = "defineSynchedData", at = @At("TAIL"))
    private void pumpsandpistons$defineData(SynchedEntityData.Builder builder, CallbackInfo ci) {
        builder.define(AUTOFUEL_AMOUNT, 0);
        builder.define(AUTOFUEL_TYPE, FuelType.NONE.id());
        builder.define(AUTOFUEL_REQUIRED_TYPE, FuelType.NONE.id());
        builder.define(AUTOFUEL_CAPACITY, 0);
    }

    @Inject(method = "readAdditionalSaveData", at = @At("TAIL"))
    private void pumpsandpistons$read(ValueInput input, CallbackInfo ci) {
        AutomobileEntity self = (AutomobileEntity) (Object) this;
        // Capacity and required type come from the current engine, not from the save.
        int capacity = AutomobilityFuelPolicy.capacityForEngine(self.getEngine());
        FuelType required = AutomobilityFuelPolicy.fuelForEngine(self.getEngine());
        // -1 marks a missing key. It is clamped to 0 for sanitizing but still separates "no fuel
        // data" from "empty tank" below.
        int savedAmount = input.getIntOr("AutoFuelAmountMl", -1);
        // A missing type defaults to the required type.
        int savedTypeId = input.getIntOr("AutoFuelType", required.id());
        AutomobileFuelState.State state =
                AutomobileFuelState.sanitize(Math.max(0, savedAmount), FuelType.byId(savedTypeId), required);
        pumpsandpistons$setFuelState(self, state);
        self.getEntityData().set(AUTOFUEL_REQUIRED_TYPE, required.id());
        self.getEntityData().set(AUTOFUEL_CAPACITY, AutomobileFuelState.effectiveCapacity(capacity, state.amountMl()));
        // Recording the loaded profile stops the next beforeTick from reporting a profile change
        // unless the configuration differs.
        pumpsandpistons$lastConfiguredCapacity = capacity;
        // Without a saved flag, any save that held an amount counts as already granted. For
        // example, AutoFuelAmountMl=0 with no flag gives true and no reserve, while a save with no
        // amount gets the reserve on the next server tick.
        pumpsandpistons$starterReserveGranted =
                input.getBooleanOr("AutoFuelStarterReserveGranted", savedAmount >= 0);
        double savedRemainder = input.getDoubleOr("AutoFuelRemainder", 0.0);
        pumpsandpistons$remainder = AutomobileFuelState.sanitizeRemainder(savedRemainder);
        // Compares the raw saved values, so a missing amount (-1) never logs a sanitize change.
        boolean fuelStateChanged = savedAmount >= 0
                && (savedAmount != state.amountMl() || savedTypeId != state.fuelType().id());
        // Double.compare treats NaN as equal to NaN, so only an actual sanitizing difference
        // counts.
        boolean remainderChanged = Double.compare(savedRemainder, pumpsandpistons$remainder) != 0;
        if (fuelStateChanged || remainderChanged) {
            pumpsandpistons$LOGGER.warn(
                    "Sanitized persisted fuel state for automobile {}: amount {} -> {} ml, type {} -> {}, remainder {} -> {} (configured capacity {} ml)",
                    self.getUUID(), Math.max(0, savedAmount), state.amountMl(), savedTypeId, state.fuelType().id(),
                    savedRemainder, pumpsandpistons$remainder, capacity);
        } else if (state.amountMl() > capacity) {
            // The state was unchanged but holds more than the configured capacity; the excess is
            // kept and only logged.
            pumpsandpistons$LOGGER.warn(
                    "Preserved {} ml of existing fuel above automobile {} configured capacity of {} ml; refuelling remains blocked until the tank falls below the configured limit",
                    state.amountMl(), self.getUUID(), capacity);
        }
    }

    /**
     * Re-sanitizes against the current required type and pushes the result back into entity data,
     * so the saved and live state match.
     */
    @Inject(method = "addAdditionalSaveData", at = @At("TAIL"))
    private void pumpsandpistons$write(ValueOutput output, CallbackInfo ci) {
        AutomobileEntity self = (AutomobileEntity) (Object) this;
        AutomobileFuelState.State state = AutomobileFuelState.sanitize(
                pumpsandpistons$getFuelMl(), pumpsandpistons$getFuelType(), pumpsandpistons$getRequiredFuelType());
        pumpsandpistons$setFuelState(self, state);
        pumpsandpistons$remainder = AutomobileFuelState.sanitizeRemainder(pumpsandpistons$remainder);
        output.putInt("AutoFuelAmountMl", state.amountMl());
        output.putInt("AutoFuelType", state.fuelType().id());
        output.putDouble("AutoFuelRemainder", pumpsandpistons$remainder);
        output.putBoolean("AutoFuelStarterReserveGranted", pumpsandpistons$starterReserveGranted);
    }

    @Inject(method = "tick", at = @At("HEAD"))
    private void pumpsandpistons$beforeTick(CallbackInfo ci) {
        AutomobileEntity self = (AutomobileEntity) (Object) this;
        // Profile reconciliation and the starter reserve run only on the server; clients see the
        // results through synched data.
        if (!self.level().isClientSide()) {
            FuelType configuredRequired = AutomobilityFuelPolicy.fuelForEngine(self.getEngine());
            int configuredCapacity = AutomobilityFuelPolicy.capacityForEngine(self.getEngine());
            // The previous synched values are kept to detect changes and to skip redundant sets
            // below.
            int previousRequiredId = self.getEntityData().get(AUTOFUEL_REQUIRED_TYPE);
            int previousEffectiveCapacity = self.getEntityData().get(AUTOFUEL_CAPACITY);
            int previousAmount = pumpsandpistons$getFuelMl();
            FuelType previousFuelType = pumpsandpistons$getFuelType();
            AutomobileFuelState.State state =
                    AutomobileFuelState.sanitize(previousAmount, previousFuelType, configuredRequired);
            int effectiveCapacity =
                    AutomobileFuelState.effectiveCapacity(configuredCapacity, state.amountMl());
            // A profile change needs an earlier recorded profile and a different capacity or
            // required type.
            boolean profileChanged = pumpsandpistons$lastConfiguredCapacity >= 0
                    && (pumpsandpistons$lastConfiguredCapacity != configuredCapacity
                            || previousRequiredId != configuredRequired.id());
            // Writes back only when sanitizing altered the state, and logs only when that
            // alteration followed a profile change.
            if (state.amountMl() != previousAmount || state.fuelType() != previousFuelType) {
                pumpsandpistons$setFuelState(self, state);
                if (profileChanged) {
                    pumpsandpistons$LOGGER.warn(
                            "Adjusted fuel state for automobile {} after a fuel profile change: amount {} -> {} ml, type {} -> {}, capacity {} -> {} ml",
                            self.getUUID(), previousAmount, state.amountMl(), previousFuelType, state.fuelType(),
                            pumpsandpistons$lastConfiguredCapacity, configuredCapacity);
                }
            } else if (profileChanged && state.amountMl() > configuredCapacity) {
                // The state is unchanged, but a shrunk capacity now sits below the amount held.
                pumpsandpistons$LOGGER.warn(
                        "Preserved {} ml of existing fuel after automobile {} capacity changed from {} to {} ml; refuelling remains blocked until the tank falls below the configured limit",
                        state.amountMl(), self.getUUID(), pumpsandpistons$lastConfiguredCapacity, configuredCapacity);
            }
            if (previousRequiredId != configuredRequired.id()) {
                self.getEntityData().set(AUTOFUEL_REQUIRED_TYPE, configuredRequired.id());
            }
            if (previousEffectiveCapacity != effectiveCapacity) {
                self.getEntityData().set(AUTOFUEL_CAPACITY, effectiveCapacity);
            }
            pumpsandpistons$lastConfiguredCapacity = configuredCapacity;
            // The grant happens once and only for engines that need fuel, overwriting amount and
            // type. The reserve is capped by capacity: a 1000 ml reserve with a 500 ml capacity
            // gives 500. A reserve of 0 sets type NONE, and the flag is still set.
            if (!pumpsandpistons$starterReserveGranted && configuredRequired != FuelType.NONE) {
                int reserve = Math.min(AutomobilityConfig.get().starterReserveMl, configuredCapacity);
                self.getEntityData().set(AUTOFUEL_AMOUNT, reserve);
                self.getEntityData().set(AUTOFUEL_TYPE, reserve > 0 ? configuredRequired.id() : FuelType.NONE.id());
                pumpsandpistons$starterReserveGranted = true;
            }
        }
        // On the server this comes from the engine policy; on the client it comes from synched
        // data.
        FuelType required = pumpsandpistons$getRequiredFuelType();
        if (!self.level().isClientSide() && required != FuelType.NONE) {
            // Fuel with no recorded type takes the required type.
            if (pumpsandpistons$getFuelMl() > 0 && pumpsandpistons$getFuelType() == FuelType.NONE) {
                self.getEntityData().set(AUTOFUEL_TYPE, required.id());
            }
        }
        // This runs on client and server. A powered engine without fuel of the required type
        // cannot accelerate.
        boolean poweredEngine = required != FuelType.NONE;
        boolean usableFuel = pumpsandpistons$getFuelMl() > 0
                && pumpsandpistons$getFuelType() == required;
        if (poweredEngine && !usableFuel) {
            input.accelerating = false;
            // Braking is cleared only once engine speed is at most 0.001, so a moving car can
            // still slow down.
            if (engineSpeed <= 0.001F) input.braking = false;
        }
        if (!self.level().isClientSide()) {
            // Only a ServerPlayer controlling passenger counts as a driver; otherwise update gets
            // a null id.
            ServerPlayer driver = self.getControllingPassenger() instanceof ServerPlayer player ? player : null;
            // The reason is EMPTY when the amount is 0 or less, WRONG_FUEL when fuel of another
            // type is held, and NONE when the engine is unpowered or the fuel is usable.
            DriverFuelWarningState.Reason reason = poweredEngine && !usableFuel
                    ? pumpsandpistons$getFuelMl() <= 0 ? DriverFuelWarningState.Reason.EMPTY
                            : DriverFuelWarningState.Reason.WRONG_FUEL
                    : DriverFuelWarningState.Reason.NONE;
            if (pumpsandpistons$driverWarning.update(driver == null ? null : driver.getUUID(), reason, required.id())) {
                driver.sendOverlayMessage(Component.translatable(
                        reason == DriverFuelWarningState.Reason.EMPTY
                                ? "message.pumps_and_pistons.driver_empty"
                                : "message.pumps_and_pistons.driver_wrong_fuel",
                        required.displayName()));
            }
        }
    }

    /**
     * Writes amount and type together; read, write and beforeTick all use it.
     */
    @Unique
    private void pumpsandpistons$setFuelState(AutomobileEntity automobile, AutomobileFuelState.State state) {
        automobile.getEntityData().set(AUTOFUEL_AMOUNT, state.amountMl());
        automobile.getEntityData().set(AUTOFUEL_TYPE, state.fuelType().id());
    }

    @Inject(method = "tick", at = @At("TAIL"))
    private void pumpsandpistons$afterTick(CallbackInfo ci) {
        AutomobileEntity self = (AutomobileEntity) (Object) this;
        if (self.level().isClientSide()) return;
        double x = self.getX();
        double z = self.getZ();
        // The first server tick only records a baseline position.
        if (Double.isNaN(pumpsandpistons$lastX)) {
            pumpsandpistons$lastX = x;
            pumpsandpistons$lastZ = z;
            return;
        }
        double dx = x - pumpsandpistons$lastX;
        double dz = z - pumpsandpistons$lastZ;
        pumpsandpistons$lastX = x;
        pumpsandpistons$lastZ = z;
        // Only horizontal movement counts; dx=3, dz=4 gives 5 before continuousDistance adjusts
        // it.
        double distance = FuelConsumptionMath.continuousDistance(Math.sqrt(dx * dx + dz * dz));
        FuelType required = pumpsandpistons$getRequiredFuelType();
        double previousObservedSpeed = pumpsandpistons$lastObservedSpeed;
        // Updated before the early returns, so the acceleration estimate stays current while the
        // tank is empty or the engine is off.
        pumpsandpistons$lastObservedSpeed = distance;
        // Nothing burns for unpowered engines, empty tanks or the wrong fuel.
        if (required == FuelType.NONE || pumpsandpistons$getFuelMl() <= 0
                || pumpsandpistons$getFuelType() != required) {
            return;
        }
        // With the engine off, consume is called with zero burn only to refresh the remainder; no
        // fuel is taken.
        if (!self.engineRunning()) {
            pumpsandpistons$remainder =
                    FuelConsumptionMath.consume(pumpsandpistons$getFuelMl(), pumpsandpistons$remainder, 0).remainder();
            return;
        }
        // Onboarding travel is recorded only with the engine running, real movement and a player
        // driver.
        if (distance > 0 && self.getControllingPassenger() instanceof ServerPlayer driver) {
            OnboardingAdvancements.recordFuelledTravel(driver, distance);
        }
        AutomobilityConfig config = AutomobilityConfig.get();
        // Every required type other than DIESEL uses the gasoline multipliers.
        boolean diesel = required == FuelType.DIESEL;
        double fuelMovementMultiplier = diesel ? config.dieselConsumptionMultiplier
                : config.gasolineConsumptionMultiplier;
        double idleFuelMultiplier = diesel ? config.dieselIdleMultiplier : config.gasolineIdleMultiplier;
        // The factors multiply together, so any factor of 0 removes the movement part of the burn.
        double movementMultiplier = fuelMovementMultiplier
                * FuelConsumptionMath.torqueMultiplier(self.getEngine().torque(), config.torqueConsumptionStrength)
                * FuelConsumptionMath.vehicleLoadMultiplier(
                        self.getFrame().weight(), self.getPassengers().size(),
                        config.frameWeightConsumptionStrength, config.extraPassengerConsumption)
                * FuelConsumptionMath.speedMultiplier(distance, self.getEngine().speed(),
                        config.speedConsumptionBase, config.speedConsumptionStrength,
                        config.maximumSpeedConsumptionMultiplier)
                * FuelConsumptionMath.observedAccelerationMultiplier(
                        distance, previousObservedSpeed, self.getEngine().speed(),
                        config.poweredInputConsumptionMultiplier)
                * FuelConsumptionMath.observedHighSpeedMultiplier(
                        distance, self.getEngine().speed(), config.boostConsumptionMultiplier);
        // The engineRunning() argument is always true here because the engine-off case returned
        // above. The preset multiplier scales the whole tick burn.
        double burn = FuelConsumptionMath.tickBurnMl(
                distance, self.engineRunning(),
                config.consumptionMlPerBlock,
                config.occupiedIdleMlPerTick,
                movementMultiplier, idleFuelMultiplier) * config.consumptionPresetMultiplier();
        // consume returns the millilitres to take now and the remainder to carry into the next
        // tick.
        FuelConsumptionMath.Consumption consumed =
                FuelConsumptionMath.consume(pumpsandpistons$getFuelMl(), pumpsandpistons$remainder, burn);
        pumpsandpistons$remainder = consumed.remainder();
        if (consumed.consumedMl() > 0) pumpsandpistons$extractFuel(consumed.consumedMl());
    }

    /**
     * Reads the synched amount on both sides.
     */
    @Override public int pumpsandpistons$getFuelMl() { return ((Entity) (Object) this).getEntityData().get(AUTOFUEL_AMOUNT); }
    /**
     * The server recomputes capacity from the engine policy and current amount, so it is current
     * even between beforeTick updates.
     */
    @Override public int pumpsandpistons$getCapacityMl() {
        AutomobileEntity self = (AutomobileEntity) (Object) this;
        return self.level().isClientSide()
                ? self.getEntityData().get(AUTOFUEL_CAPACITY)
                : AutomobileFuelState.effectiveCapacity(
                        AutomobilityFuelPolicy.capacityForEngine(self.getEngine()),
                        pumpsandpistons$getFuelMl());
    }
    @Override public FuelType pumpsandpistons$getFuelType() { return FuelType.byId(((Entity) (Object) this).getEntityData().get(AUTOFUEL_TYPE)); }
    /**
     * The client value lags the server until beforeTick syncs a new required type.
     */
    @Override public FuelType pumpsandpistons$getRequiredFuelType() {
        AutomobileEntity self = (AutomobileEntity) (Object) this;
        return self.level().isClientSide()
                ? FuelType.byId(self.getEntityData().get(AUTOFUEL_REQUIRED_TYPE))
                : AutomobilityFuelPolicy.fuelForEngine(self.getEngine());
    }

    /**
     * Returns 0 for a non-positive amount, for NONE, for a type other than the required one, or
     * when the tank holds a different type. Otherwise it accepts up to the free space, floored at
     * 0. For example, capacity 1000, amount 800 and an offer of 500 accept 200.
     */
    @Override public int pumpsandpistons$insertFuel(FuelType type, int amountMl) {
        Entity self = (Entity) (Object) this;
        if (amountMl <= 0 || type == FuelType.NONE || type != pumpsandpistons$getRequiredFuelType()) return 0;
        FuelType current = pumpsandpistons$getFuelType();
        if (pumpsandpistons$getFuelMl() > 0 && current != FuelType.NONE && current != type) return 0;
        int accepted = Math.min(amountMl, Math.max(0, pumpsandpistons$getCapacityMl() - pumpsandpistons$getFuelMl()));
        if (accepted > 0) {
            self.getEntityData().set(AUTOFUEL_TYPE, type.id());
            self.getEntityData().set(AUTOFUEL_AMOUNT, pumpsandpistons$getFuelMl() + accepted);
        }
        return accepted;
    }

    /**
     * Clamps to between 0 and the current amount, so asking for 300 from 200 extracts 200.
     * Emptying the tank resets its type to NONE.
     */
    @Override public int pumpsandpistons$extractFuel(int amountMl) {
        Entity self = (Entity) (Object) this;
        int extracted = Math.min(Math.max(0, amountMl), pumpsandpistons$getFuelMl());
        if (extracted > 0) {
            int remaining = pumpsandpistons$getFuelMl() - extracted;
            self.getEntityData().set(AUTOFUEL_AMOUNT, remaining);
            if (remaining == 0) self.getEntityData().set(AUTOFUEL_TYPE, FuelType.NONE.id());
        }
        return extracted;
    }
}
