/*
 * Drives a full client test game through the field manual screen: the player holds the manual and
 * presses use, and the test then steers the open screen with keys, a button click, a mouse drag
 * and a scroll. Each check renders a frame and reads the first recorded blit. That blit's texture
 * names the shown page, and its corners give the page's zoom and pan. Closing and reopening the
 * screen shows which of that state outlasts the screen.
 */
package dev.dorletix.pumpsandpistons.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.dorletix.pumpsandpistons.PumpsAndPistons;
import dev.dorletix.pumpsandpistons.TestGame;

import java.nio.file.Path;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.input.MouseButtonInfo;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.lwjgl.glfw.GLFW;

class FieldManualTest {
    @Test
    void manualOpensFromUseAndItsControlsTurnZoomAndPanThePage(@TempDir Path world) {
        try (TestGame game = TestGame.startWithClient(world)) {
            game.serverPlayer().setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(PumpsAndPistons.FIELD_MANUAL));
            game.tick(2);
            game.client.player.setXRot(-90.0F);
            // Use is held down across one tick and then released; the screen is read only after
            // the release.
            game.use(true);
            game.tick(1);
            game.use(false);
            FieldManualScreen screen = assertInstanceOf(FieldManualScreen.class, game.client.gui.screen());
            // Twelve widgets in render order: index 0 is the previous-page button, 9 is the one
            // clicked to reach the next page, and 10 is the zoom toggle.
            assertEquals(12, screen.renderables().size());
            assertEquals("Previous page", ((Button) screen.renderables().get(0)).getTooltip().message().getString());
            // It is disabled because the first page has no previous one.
            assertFalse(screen.renderables().get(0).active);
            assertTrue(page(game).endsWith("en_us/00-overview.png"));

            game.key(GLFW.GLFW_KEY_RIGHT);
            // The right arrow reaches the second page; the digit key 3 then jumps to the file
            // numbered 02, which is the third page.
            game.key(GLFW.GLFW_KEY_3);
            assertTrue(page(game).endsWith("02-refinery.png"));
            click(game, screen.renderables().get(9));
            assertTrue(page(game).endsWith("03-service-station.png"));

            GuiGraphicsExtractor.Blit unzoomed = blit(game);
            game.key(GLFW.GLFW_KEY_Z);
            GuiGraphicsExtractor.Blit zoomed = blit(game);
            // Zooming doubles the drawn width, checked to within 2 pixels for rounding.
            assertEquals(2 * (unzoomed.x1() - unzoomed.x0()), zoomed.x1() - zoomed.x0(), 2);
            // After zooming, the same toggle narrates the opposite action.
            assertEquals("Zoom out", ((Button) screen.renderables().get(10)).createNarrationMessage().getString());
            game.key(GLFW.GLFW_KEY_D);
            GuiGraphicsExtractor.Blit panned = blit(game);
            // The D key moves the page image 36 pixels left.
            assertEquals(zoomed.x0() - 36, panned.x0());
            double centreX = (unzoomed.x0() + unzoomed.x1()) / 2.0;
            double centreY = (unzoomed.y0() + unzoomed.y1()) / 2.0;
            // Drags from the page's unzoomed centre 20 pixels right with button 0 held; the page
            // follows the cursor one to one.
            game.client.mouseHandler.onMove(game.client.getWindow().handle(), centreX, centreY);
            game.client.mouseHandler.onButton(game.client.getWindow().handle(), new MouseButtonInfo(0, 0), 1);
            game.client.mouseHandler.onMove(game.client.getWindow().handle(), centreX + 20, centreY);
            game.client.mouseHandler.onButton(game.client.getWindow().handle(), new MouseButtonInfo(0, 0), 0);
            assertEquals(panned.x0() + 20, blit(game).x0());
            // One scroll notch moves the page vertically.
            game.client.mouseHandler.onScroll(game.client.getWindow().handle(), 0, -1);
            assertNotEquals(panned.y0(), blit(game).y0());

            game.key(GLFW.GLFW_KEY_ESCAPE);
            assertNull(game.client.gui.screen());
            // Reopened, the screen keeps the page but not the zoom, so the width is back to the
            // unzoomed size.
            FieldManualScreen.open();
            assertTrue(page(game).endsWith("03-service-station.png"));
            assertEquals(unzoomed.x1() - unzoomed.x0(), blit(game).x1() - blit(game).x0());
        }
    }

    /**
     * Presses and releases the left button 2 pixels inside the widget's top-left corner; as in
     * GLFW, action 1 is press and 0 is release.
     */
    private static void click(TestGame game, AbstractWidget widget) {
        game.client.mouseHandler.onMove(game.client.getWindow().handle(), widget.getX() + 2, widget.getY() + 2);
        game.client.mouseHandler.onButton(game.client.getWindow().handle(), new MouseButtonInfo(0, 0), 1);
        game.client.mouseHandler.onButton(game.client.getWindow().handle(), new MouseButtonInfo(0, 0), 0);
    }

    /**
     * Renders one frame and takes its first blit, which these checks treat as the page image.
     */
    private static GuiGraphicsExtractor.Blit blit(TestGame game) {
        game.client.runFrame(0.0F);
        return game.client.lastGui.blits().getFirst();
    }

    /**
     * Gives the page's texture id, whose path ends with the page file name.
     */
    private static String page(TestGame game) {
        return blit(game).texture().toString();
    }
}
