// Stand-in for Minecraft's net.minecraft.client.Minecraft: the client, in the same JVM and on the
// same thread as its server. A tick handles what arrived from the server, runs queued tasks,
// sends the player's position and turns held input into use, as the game does; a frame records
// the HUD, the open screen and the block entity renderers instead of drawing them.
package net.minecraft.client;

import com.mojang.blaze3d.platform.Window;
import com.mojang.blaze3d.vertex.PoseStack;

import java.util.ArrayDeque;
import java.util.HashMap;
import java.util.Map;
import java.util.Queue;
import java.util.UUID;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.DisconnectedScreen;
import net.minecraft.client.multiplayer.ClientHandshakePacketListenerImpl;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.multiplayer.MultiPlayerGameMode;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderers;
import net.minecraft.client.renderer.blockentity.state.BlockEntityRenderState;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.client.resources.language.LanguageManager;
import net.minecraft.network.Connection;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ServerboundPlayerActionPacket;
import net.minecraft.network.protocol.game.ServerboundSetCarriedItemPacket;
import net.minecraft.network.protocol.login.ServerboundHelloPacket;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public class Minecraft {
    private static Minecraft instance;

    public LocalPlayer player;
    public ClientLevel level;
    public HitResult hitResult;
    public MultiPlayerGameMode gameMode;
    public final Options options = new Options();
    public final Font font = new Font();
    public final Gui gui = new Gui(this);
    public final KeyboardHandler keyboardHandler = new KeyboardHandler(this);
    public final MouseHandler mouseHandler = new MouseHandler(this);
    /** What the last frame drew: HUD and screen, and the block entity geometry. */
    public GuiGraphicsExtractor lastGui;
    public SubmitNodeCollector lastSubmits;
    private final Window window = new Window();
    private final LanguageManager languageManager = new LanguageManager();
    private final Queue<Runnable> tasks = new ArrayDeque<>();
    private final Map<BlockEntityType<?>, BlockEntityRenderer<BlockEntity, BlockEntityRenderState>> renderers = new HashMap<>();
    private final String name;
    private final UUID profileId;
    private ClientHandshakePacketListenerImpl pendingLogin;
    private ClientPacketListener connection;
    private int rightClickDelay;
    private boolean sentShift;

    public Minecraft(String name, UUID profileId) {
        this.name = name;
        this.profileId = profileId;
        instance = this;
    }

    public static Minecraft getInstance() {
        return instance;
    }

    /** Joins the server over a loopback connection; play starts once the login is finished. */
    public void connect(MinecraftServer server) {
        Connection[] ends = Connection.loopback();
        server.connect(ends[1]);
        pendingLogin = new ClientHandshakePacketListenerImpl(this, ends[0]);
        ends[0].send(new ServerboundHelloPacket(name, profileId));
    }

    public void startPlaying(ClientPacketListener listener) {
        pendingLogin = null;
        connection = listener;
    }

    /** The connection closed: the client leaves its level and shows why. */
    public void clearClientLevel(Component reason) {
        pendingLogin = null;
        connection = null;
        player = null;
        level = null;
        gameMode = null;
        hitResult = null;
        gui.setScreen(new DisconnectedScreen(reason));
    }

    public ClientPacketListener getConnection() {
        return connection;
    }

    public Window getWindow() {
        return window;
    }

    public boolean isWindowActive() {
        return window.isFocused();
    }

    public LanguageManager getLanguageManager() {
        return languageManager;
    }

    /** Runs the task at the next client tick. */
    public void execute(Runnable task) {
        tasks.add(task);
    }

    public void tick() {
        if (rightClickDelay > 0) {
            rightClickDelay--;
        }
        if (pendingLogin != null) {
            pendingLogin.connection.tick();
        }
        if (connection != null) {
            connection.getConnection().tick();
        }
        Runnable task;
        while ((task = tasks.poll()) != null) {
            task.run();
        }
        if (gui.screen() != null) {
            gui.screen().tick();
        }
        if (player == null) {
            return;
        }
        level.tick();
        if (player.isShiftKeyDown() != sentShift) {
            sentShift = player.isShiftKeyDown();
            connection.send(new ServerboundPlayerActionPacket(sentShift ? ServerboundPlayerActionPacket.Action.PRESS_SHIFT_KEY
                    : ServerboundPlayerActionPacket.Action.RELEASE_SHIFT_KEY, null));
        }
        // Slot and position go out in one packet on every tick; in Minecraft the carried-item
        // packet holds only the slot, and position is sent in move packets when it changes or
        // every 20 ticks.
        connection.send(new ServerboundSetCarriedItemPacket(player.getInventory().getSelectedSlot(), player.getX(), player.getY(),
                player.getZ(), player.getYRot(), player.getXRot()));
        pick();
        if (gui.screen() == null) {
            while (options.keyUse.consumeClick()) {
                startUseItem();
            }
            // Minecraft also skips this repeat use while the player is already using an item; this
            // stub has no such check.
            if (options.keyUse.isDown() && rightClickDelay == 0) {
                startUseItem();
            }
        }
    }

    /** What the player looks at: the nearer of the block hit and an entity box within reach. */
    private void pick() {
        // Every entity in the level is tested against the view line; Minecraft asks only for
        // entities inside a box around that line.
        HitResult block = player.pick(player.blockInteractionRange(), 1.0F, false);
        Vec3 eye = player.getEyePosition();
        double nearest = block.getType() == HitResult.Type.MISS ? Double.MAX_VALUE : block.getLocation().distanceToSqr(eye);
        Vec3 end = eye.add(player.getViewVector(1.0F).scale(player.entityInteractionRange()));
        hitResult = block;
        for (Entity entity : level.getAllEntities()) {
            AABB.Hit hit = entity == player || !entity.isPickable() ? null : entity.getBoundingBox().hit(eye, end);
            if (hit != null && hit.location().distanceToSqr(eye) < nearest) {
                nearest = hit.location().distanceToSqr(eye);
                hitResult = new EntityHitResult(entity, hit.location());
            }
        }
    }

    /** Uses the main hand, then the off hand, on what the player looks at, as the game does. */
    private void startUseItem() {
        rightClickDelay = 4;
        for (InteractionHand hand : InteractionHand.values()) {
            ItemStack stack = player.getItemInHand(hand);
            InteractionResult result = InteractionResult.PASS;
            if (hitResult instanceof EntityHitResult entityHit) {
                result = gameMode.interact(player, entityHit.getEntity(), entityHit, hand);
            } else if (hitResult instanceof BlockHitResult blockHit && hitResult.getType() == HitResult.Type.BLOCK) {
                result = gameMode.useItemOn(player, hand, blockHit);
                if (result == InteractionResult.FAIL) {
                    return;
                }
            }
            if (result.consumesAction()) {
                player.swing(hand);
                return;
            }
            if (!stack.isEmpty() && gameMode.useItem(player, hand).consumesAction()) {
                return;
            }
        }
    }

    /** Records one frame: the HUD, the open screen, then every block entity that has a renderer. */
    public void runFrame(float partialTick) {
        GuiGraphicsExtractor graphics = new GuiGraphicsExtractor(window.getGuiScaledWidth(), window.getGuiScaledHeight());
        if (player != null) {
            // The HUD always gets a partial tick of 0 here, while the screen below gets the real
            // partialTick; Minecraft hands the HUD the frame's own delta tracker.
            gui.render(graphics, DeltaTracker.ZERO);
        }
        if (gui.screen() != null) {
            gui.screen().extractRenderState(graphics, (int) mouseHandler.xpos(), (int) mouseHandler.ypos(), partialTick);
        }
        lastGui = graphics;
        SubmitNodeCollector collector = new SubmitNodeCollector();
        if (level != null) {
            CameraRenderState camera = new CameraRenderState();
            camera.pos = player.getEyePosition();
            for (BlockEntity blockEntity : level.blockEntities().values()) {
                BlockEntityRenderer<BlockEntity, BlockEntityRenderState> renderer = renderers.computeIfAbsent(blockEntity.getType(),
                        BlockEntityRenderers::createRenderer);
                if (renderer == null) {
                    continue;
                }
                BlockEntityRenderState state = renderer.createRenderState();
                renderer.extractRenderState(blockEntity, state, partialTick, camera.pos, null);
                PoseStack pose = new PoseStack();
                pose.pushPose();
                pose.translate(blockEntity.getBlockPos().getX(), blockEntity.getBlockPos().getY(), blockEntity.getBlockPos().getZ());
                renderer.submit(state, pose, collector, camera);
                pose.popPose();
            }
        }
        lastSubmits = collector;
    }
}
