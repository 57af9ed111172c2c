/*
 * Tests the guard that stops a player from breaking a fuel pump that still holds liquid. Setup
 * places a pump, puts 1,500 mL of gasoline into it, and puts an iron pickaxe in the hand of a
 * player two blocks south. The first test walks through the warning, the sneaking confirmation and
 * the final break with its drop. The second covers pickaxe inspection, the short action-bar
 * message shown when chat is hidden, and creative mode skipping the guard.
 */
package dev.dorletix.pumpsandpistons;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.dorletix.pumpsandpistons.block.entity.FuelPumpBlockEntity;

import java.nio.file.Path;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ClientInformation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.ChatVisiblity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.AABB;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class DismantleGuardTest {
    private static final BlockPos PUMP = new BlockPos(0, 64, 0);

    @TempDir
    Path world;
    private TestGame game;
    private ServerPlayer player;

    @BeforeEach
    void start() {
        game = TestGame.start(world);
        // The 1,500 mL inserted below shows as 1.500 L in the break warning but as 1.50 L in the
        // inspection line, so the two messages round liters differently.
        game.level.setBlockAndUpdate(PUMP, PumpsAndPistons.FUEL_PUMP.defaultBlockState());
        ((FuelPumpBlockEntity) game.level.getBlockEntity(PUMP)).insertForCan(FuelType.GASOLINE, 1_500);
        player = game.join(new BlockPos(0, 64, 2));
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.IRON_PICKAXE));
    }

    @AfterEach
    void stop() {
        game.close();
    }

    @Test
    void fullMachineNeedsAConfirmedSneakingBreak() {
        // The first refused break sends two chat lines, the contents warning and the instructions.
        assertFalse(player.gameMode.destroyBlock(PUMP));
        assertEquals(List.of("Fuel Pump holds 1.500 L of liquid, 0.000 L in its batch and 0 s of heat. They are lost if it is broken.",
                "To break it anyway, sneak and use a pickaxe on it, then break it while sneaking."), texts(player.systemMessages));
        // A second swing sends nothing new and the count stays at 2, so the warning is not
        // repeated on every attempt.
        assertFalse(player.gameMode.destroyBlock(PUMP));
        assertEquals(2, player.systemMessages.size());

        player.setShiftKeyDown(true);
        // Sneaking while using the pickaxe on the south face gives the confirmation. The break
        // comes right after, inside the 10-second window the message states.
        game.useOn(player, PUMP, Direction.SOUTH);
        assertEquals("Confirmed. Break it while sneaking within 10 seconds.", player.systemMessages.getLast().getString());
        assertTrue(player.gameMode.destroyBlock(PUMP));
        assertTrue(game.level.getBlockState(PUMP).isAir());
        // The drop is found in a small box around the pump and must be the pump item itself.
        ItemEntity drop = game.level.getEntitiesOfClass(ItemEntity.class, new AABB(-1, 63, -1, 2, 66, 2)).getFirst();
        assertEquals(PumpsAndPistons.FUEL_PUMP_ITEM, drop.getItem().getItem());
    }

    @Test
    void pickaxeInspectsAndShortFormsFollowHiddenChat() {
        game.useOn(player, PUMP, Direction.SOUTH);
        // A plain use with the pickaxe, without sneaking, inspects the pump and sends a status
        // line plus a loss notice.
        assertEquals(List.of("Auto pump: Gasoline, 1.50 / 400 L", "Liquids inside are lost when it is broken."), texts(player.systemMessages));
        // Inspecting again sends no new lines.
        game.useOn(player, PUMP, Direction.SOUTH);
        assertEquals(2, player.systemMessages.size());

        // With chat visibility set to hidden, the refusal switches to the short action-bar form
        // instead of chat.
        player.updateOptions(new ClientInformation("en_us", ChatVisiblity.HIDDEN));
        assertFalse(player.gameMode.destroyBlock(PUMP));
        assertEquals("Contents would be lost.", player.overlayMessages.getLast().getString());

        player.setGameMode(net.minecraft.world.level.GameType.CREATIVE);
        // In creative mode the pump breaks at once despite its contents.
        assertTrue(player.gameMode.destroyBlock(PUMP));
    }

    private static List<String> texts(List<Component> messages) {
        // Turns components into plain strings so whole message lists can be compared with List.of.
        return messages.stream().map(Component::getString).toList();
    }
}
