/*
 * Starts a full game to check how the adapter is wired in. It checks load order against the core
 * mod, the contents and order of the Automobility creative tab, fuel-target resolution for a car
 * and for its hitbox, and the login handshake that turns away clients without a matching adapter.
 * login() connects a bare loopback client that answers every custom login query with the same
 * given bytes. It returns the reason for the disconnect, and it asserts the client never finished
 * logging in.
 */
package dev.dorletix.pumpsandpistons.compat.automobility;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.dorletix.pumpsandpistons.PumpsAndPistons;
import dev.dorletix.pumpsandpistons.RoadworksContent;
import dev.dorletix.pumpsandpistons.TestGame;
import dev.dorletix.pumpsandpistons.api.FuelTargetRegistry;

import io.github.foundationgames.automobility.Automobility;
import io.github.foundationgames.automobility.entity.AutomobileEntity;
import io.github.foundationgames.automobility.entity.AutomobilityEntities;
import io.github.foundationgames.automobility.entity.HitboxEntity;
import io.github.foundationgames.automobility.item.AutomobilityItems;
import io.netty.buffer.ByteBufUtil;
import io.netty.buffer.Unpooled;

import java.nio.file.Path;
import java.util.List;
import java.util.UUID;

import net.fabricmc.loader.impl.FabricLoaderImpl;
import net.fabricmc.loader.impl.ModContainerImpl;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.Connection;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.protocol.login.ClientLoginPacketListener;
import net.minecraft.network.protocol.login.ClientboundCustomQueryPacket;
import net.minecraft.network.protocol.login.ClientboundLoginFinishedPacket;
import net.minecraft.network.protocol.login.ServerboundCustomQueryAnswerPacket;
import net.minecraft.network.protocol.login.ServerboundHelloPacket;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.ItemStack;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class AdapterStartupTest {
    @Test
    void adapterLoadsAfterTheCoreFillsTheTabAndLetsAMatchingClientIn(@TempDir Path world) {
        try (TestGame game = TestGame.startWithClient(world)) {
            List<String> order = FabricLoaderImpl.INSTANCE.sortedMods().stream().map(ModContainerImpl::getId).toList();
            // The core mod has to sort before the adapter.
            assertTrue(order.indexOf("pumps_and_pistons") < order.indexOf("pumps_and_pistons_automobility"));
            assertNotNull(game.client.player);

            CreativeModeTab tab = BuiltInRegistries.CREATIVE_MODE_TAB.getValue(Automobility.TAB.identifier());
            // buildContents fills the tab; getDisplayItems reads what it built.
            tab.buildContents();
            List<ItemStack> entries = tab.getDisplayItems();
            assertEquals(AutomobilityItems.CROWBAR.require(), entries.getFirst().getItem());
            assertEquals(PumpsAndPistons.FUEL_PUMP_ITEM, entries.get(1).getItem());
            // The entry at index 3 carries a fuel amount of 20,000.
            assertEquals(20_000, entries.get(3).get(PumpsAndPistons.FUEL_AMOUNT_COMPONENT));
            assertEquals(RoadworksContent.YELLOW_DASHED_ROAD_MARKING_ITEM, entries.getLast().getItem());
            // The tab holds exactly 32 entries, so adding or removing an item changes this count
            // and the positions of the last entries.
            assertEquals(32, entries.size());

            AutomobileEntity car = AutomobilityEntities.AUTOMOBILE.create(game.level);
            game.level.addFreshEntity(car);
            // The hitbox entity is spawned from the car so that both can be resolved.
            HitboxEntity hitbox = car.spawnHitbox();
            FuelTargetRegistry.ResolvedTarget target = FuelTargetRegistry.resolveTarget(hitbox).orElseThrow();
            assertEquals("pumps_and_pistons_automobility:automobiles", target.providerId());
            // The target id is built from the dimension, the word "entity" and the car's UUID.
            assertEquals("minecraft:overworld/entity/" + car.getUUID(), target.targetId());
            // Resolving the car directly gives the same key as resolving its hitbox, so both lead
            // to one tank.
            assertEquals(target.key(), FuelTargetRegistry.resolveTarget(car).orElseThrow().key());
        }
    }

    @Test
    void clientsWithoutTheAdapterOrWithAnotherVersionAreTurnedAway(@TempDir Path world) {
        try (TestGame game = TestGame.startWithClient(world)) {
            // A null answer stands for a client without the adapter.
            assertEquals("Install the vehicle adapter 1.0.0, with its matching core, before joining this server.",
                    login(game, null));
            FriendlyByteBuf older = new FriendlyByteBuf(Unpooled.buffer());
            // A well-formed answer is a varint protocol number followed by a version string of at
            // most 96 characters. Here the protocol matches but the version string differs.
            older.writeVarInt(1);
            older.writeUtf("0.9.0", 96);
            assertEquals("Adapter mismatch: server 1.0.0 (protocol 1), client 0.9.0 (protocol 1). Install the same core and adapter release on both sides.",
                    login(game, ByteBufUtil.getBytes(older)));
            // A lone byte reads as a protocol number with no version string after it, so the
            // answer is rejected as invalid.
            assertEquals("The client adapter sent an invalid version response.", login(game, new byte[] {5}));
        }
    }

    /** Logs a bare client in that gives this answer to every query; the reason it was turned away. */
    private static String login(TestGame game, byte[] answer) {
        // ends[0] plays the client, and ends[1] is handed to the server.
        Connection[] ends = Connection.loopback();
        // A one-element array, because the anonymous listener cannot assign a local variable.
        boolean[] joined = new boolean[1];
        ends[0].setListener(new ClientLoginPacketListener() {
            @Override
            public void handleCustomQuery(ClientboundCustomQueryPacket packet) {
                // Every query gets the same bytes, including null.
                ends[0].send(new ServerboundCustomQueryAnswerPacket(packet.transactionId(), answer));
            }

            @Override
            public void handleLoginFinished(ClientboundLoginFinishedPacket packet) {
                joined[0] = true;
            }
        });
        game.server.connect(ends[1]);
        // A random UUID keeps each visitor distinct across the repeated logins.
        ends[0].send(new ServerboundHelloPacket("Visitor", UUID.randomUUID()));
        for (int tick = 0; tick < 5; tick++) {
            game.tick(1);
            // Each loop runs one server tick and then ticks the client end, so packets move both
            // ways within five rounds.
            ends[0].tick();
        }
        // Login must not have finished; the disconnect reason then holds the message under test.
        assertFalse(joined[0]);
        return ends[0].getDisconnectReason().getString();
    }
}
