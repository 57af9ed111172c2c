/*
 * Covers a car's fuel tank. The installed engine decides the required fuel type and the capacity.
 * The tank's contents reach the client copy and survive a server restart. Driving burns fuel, and
 * an empty tank stops the car with a single warning. An empty jerry can drains the tank. Setup
 * fits the IRON engine, which the tests expect to need diesel with a 60,000 ml tank.
 */
package dev.dorletix.pumpsandpistons;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import io.github.foundationgames.automobility.automobile.AutomobileEngine;
import io.github.foundationgames.automobility.entity.AutomobileEntity;
import io.github.foundationgames.automobility.entity.AutomobilityEntities;

import java.nio.file.Path;
import java.util.List;

import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class VehicleFuelTest {
    @TempDir
    Path world;
    private TestGame game;
    private AutomobileEntity car;

    @BeforeEach
    void start() {
        game = TestGame.startWithClient(world);
        car = AutomobilityEntities.AUTOMOBILE.create(game.level);
        car.setEngine(AutomobileEngine.IRON);
        car.setPos(0.5, 64, 2.5);
        game.level.addFreshEntity(car);
        game.tick(2);
    }

    @AfterEach
    void stop() {
        game.close();
    }

    @Test
    void tankFollowsTheEngineReachesTheClientAndIsSaved() {
        FuelledAutomobile tank = (FuelledAutomobile) car;
        assertEquals(FuelType.DIESEL, tank.pumpsandpistons$getRequiredFuelType());
        assertEquals(60_000, tank.pumpsandpistons$getCapacityMl());
        // Inserting the wrong fuel type returns 0 and changes nothing. The matching fuel is then
        // accepted in full.
        assertEquals(0, tank.pumpsandpistons$insertFuel(FuelType.GASOLINE, 5_000));
        assertEquals(5_000, tank.pumpsandpistons$insertFuel(FuelType.DIESEL, 5_000));
        game.tick(2);
        // The client copy is looked up by network id. After the restart the server entity is found
        // by UUID, because the UUID is what the save keeps.
        FuelledAutomobile copy = (FuelledAutomobile) game.client.level.getEntity(car.getId());
        assertEquals(5_000, copy.pumpsandpistons$getFuelMl());
        assertEquals(FuelType.DIESEL, copy.pumpsandpistons$getFuelType());
        assertEquals(60_000, copy.pumpsandpistons$getCapacityMl());

        // Restarting saves and reloads the world, so the reloaded car must come back with its
        // 5,000 ml of diesel.
        game.restart();
        FuelledAutomobile reloaded = (FuelledAutomobile) game.level.getEntity(car.getUUID());
        assertEquals(5_000, reloaded.pumpsandpistons$getFuelMl());
        assertEquals(FuelType.DIESEL, reloaded.pumpsandpistons$getFuelType());
    }

    @Test
    void drivingBurnsFuelAndAnEmptyTankStopsTheCarWithOneWarning() {
        ServerPlayer driver = game.serverPlayer();
        // Every criterion of four milestone advancements is granted before driving. The test later
        // expects first_trip to be completed by the drive itself.
        for (String milestone : List.of("survey", "strike_oil", "refine", "stock_pump")) {
            AdvancementHolder advancement = game.server.getAdvancements().get(PumpsAndPistons.id(milestone));
            advancement.value().criteria().keySet().forEach(criterion -> driver.getAdvancements().award(advancement, criterion));
        }
        driver.startRiding(car);
        car.input.accelerating = true;
        game.tick(5);
        // With an empty tank the car does not move even though the accelerator is held.
        assertEquals(0.0F, car.getHSpeed());
        // Exactly one warning is shown, and it names the fuel the engine needs.
        assertEquals(List.of("Out of fuel. This vehicle runs on Diesel."),
                driver.overlayMessages.stream().map(message -> message.getString()).toList());

        ((FuelledAutomobile) car).pumpsandpistons$insertFuel(FuelType.DIESEL, 2_000);
        car.input.accelerating = true;
        Vec3 from = car.position();
        // Sixty ticks of acceleration on 2,000 ml should cover more than 20 blocks and burn some
        // of the fuel.
        game.tick(60);
        assertTrue(car.position().distanceTo(from) > 20, "drove " + car.position().distanceTo(from));
        assertTrue(((FuelledAutomobile) car).pumpsandpistons$getFuelMl() < 2_000);
        AdvancementHolder firstTrip = game.server.getAdvancements().get(PumpsAndPistons.id("first_trip"));
        assertTrue(driver.getAdvancements().getOrStartProgress(firstTrip).isDone());
        // The tank never ran dry again, so no second out-of-fuel warning was added.
        assertEquals(1, driver.overlayMessages.size());
    }

    @Test
    void emptyCanDrainsTheTank() {
        ((FuelledAutomobile) car).pumpsandpistons$insertFuel(FuelType.DIESEL, 25_000);
        // A stack of two empty cans is used, so the filled can has to go somewhere other than the
        // hand.
        game.serverPlayer().setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(PumpsAndPistons.EMPTY_JERRY_CAN, 2));
        game.tick(2);
        game.client.player.lookAt(car.position().add(0, 0.4, 0));
        game.use(true);
        game.tick(1);
        game.use(false);
        // The filled can lands in inventory slot 1, while the remaining empty can stays in the
        // main hand.
        ItemStack filled = game.serverPlayer().getInventory().getItem(1);
        assertEquals(PumpsAndPistons.DIESEL_JERRY_CAN, filled.getItem());
        assertEquals(20_000, PumpsAndPistons.DIESEL_JERRY_CAN.amountMl(filled));
        assertEquals(1, game.serverPlayer().getMainHandItem().getCount());
        // The can holds 20,000 ml, so a 25,000 ml tank is left with 5,000 ml.
        assertEquals(5_000, ((FuelledAutomobile) car).pumpsandpistons$getFuelMl());
        assertEquals("Drained 20.00 L into the can.", game.serverPlayer().overlayMessages.getLast().getString());
    }
}
