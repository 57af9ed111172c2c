/*
 * Draws a two-row fuel transfer panel on the HUD. The upper row shows the target's icon, name, a
 * "current / capacity" quantity and a tank fill bar. The lower row shows the source's remaining
 * amount and, once the transfer is no longer active, a status line. The renderer keeps no state:
 * render measures the numeric labels, asks TransferHudLayout for an anchored panel wide enough for
 * them, and quietly draws nothing if that fails. Text colours follow the fuel type, and names or
 * status text that would collide are shortened with an ellipsis by fit.
 */
package dev.dorletix.pumpsandpistons.client;

import dev.dorletix.pumpsandpistons.FuelType;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.network.chat.Component;

public final class TransferHudRenderer {
    /**
     * Each endpoint kind maps to a translation-key suffix through endpointSuffix and is drawn as
     * an icon by TransferHudIcons.
     */
    public enum Endpoint { CAN, PUMP, VEHICLE }

    /**
     * ARGB panel colours; BACKGROUND's alpha below 0xFF makes the panel translucent, while the
     * edge and empty-bar colours are opaque.
     */
    private static final int BACKGROUND = 0xCC16181A;
    private static final int TOP_EDGE = 0xFF3B3F42;
    private static final int BOTTOM_EDGE = 0xFF090A0B;
    private static final int EMPTY_BAR = 0xFF303438;
    /**
     * Row text starts this many pixels from the panel's left edge, which leaves room for the
     * endpoint icon drawn at x + 4; RIGHT_PADDING is the gap kept at the right edge.
     */
    private static final int TEXT_LEFT = 24;
    private static final int RIGHT_PADDING = 5;

    private TransferHudRenderer() {
    }

    /**
     * All amounts are in millilitres; cancelReason is only consulted when the transfer is neither
     * active nor completed, and may be null.
     */
    public static void render(GuiGraphicsExtractor graphics, Endpoint source, Endpoint target,
            int fuelTypeId, int transferredMl, int sourceRemainingMl,
            int targetMl, int targetCapacityMl, boolean active, boolean completed,
            Component cancelReason) {
        Minecraft client = Minecraft.getInstance();
        Component targetQuantity = Component.translatable("hud.pumps_and_pistons.pump_can.quantity",
                TransferHudMath.litres(targetMl), TransferHudMath.litres(targetCapacityMl));
        Component sourceQuantity = amount(sourceRemainingMl);
        Component movedQuantity = Component.translatable("hud.pumps_and_pistons.transfer.added",
                TransferHudMath.litres(transferredMl));
        int targetQuantityWidth = client.font.width(targetQuantity);
        int sourceQuantityWidth = client.font.width(sourceQuantity);
        int movedQuantityWidth = client.font.width(movedQuantity);
        // The narrowest panel that still fits either quantity label: the text indent, a 6-pixel
        // gap, the wider label and the right padding; for a 40-pixel target label and a 30-pixel
        // source label that is 24 + 6 + 40 + 5 = 75.
        int minimumNumericWidth = Math.max(TEXT_LEFT + 6 + targetQuantityWidth + RIGHT_PADDING,
                TEXT_LEFT + 6 + sourceQuantityWidth + RIGHT_PADDING);
        TransferHudLayout.Layout layout = TransferHudLayout.anchored(
                client.getWindow().getGuiScaledWidth(),
                client.getWindow().getGuiScaledHeight(),
                minimumNumericWidth);
        if (!layout.renderable()) {
            return;
        }
        int x = layout.x();
        int y = layout.y();
        int width = layout.width();
        // A renderable layout narrower than the numeric minimum is still rejected, which
        // guarantees that the name budgets computed below are never negative.
        if (width < minimumNumericWidth) {
            return;
        }
        // Diesel gets one text colour and every other fuel id gets the second.
        int color = fuelTypeId == FuelType.DIESEL.id()
                ? -11552653
                : -1592248;

        // The panel is filled first so that the icons, text and bar are painted over it.
        renderPanel(graphics, layout);

        TransferHudIcons.render(graphics, target, x + 4, y + 2, color);
        // The name gets whatever width is left between the text indent and the right-aligned
        // quantity, using the same arithmetic as minimumNumericWidth.
        graphics.text(client.font,
                fit(client, endpointName(target),
                        width - TEXT_LEFT - 6 - targetQuantityWidth - RIGHT_PADDING),
                x + TEXT_LEFT, y + 4, color);
        graphics.text(client.font, targetQuantity,
                x + width - RIGHT_PADDING - targetQuantityWidth, y + 4,
                -855310);
        // The tank bar sits between the two rows and is inset 5 pixels on each side.
        renderTankBar(graphics, x + 5, y + 15, width - 10, targetMl, targetCapacityMl, color);

        TransferHudIcons.render(graphics, source, x + 4, y + 18, color);
        // While the transfer runs, the source row mirrors the target row: the name sits on the
        // left and the remaining amount is right-aligned.
        if (active) {
            graphics.text(client.font, fit(client, endpointName(source),
                            width - TEXT_LEFT - 6 - sourceQuantityWidth - RIGHT_PADDING),
                    x + TEXT_LEFT, y + 20, -4604479);
            graphics.text(client.font, sourceQuantity,
                    x + width - RIGHT_PADDING - sourceQuantityWidth, y + 20, -4604479);
        } else {
            // Once the transfer stops, the remaining amount moves to the name's place, which frees
            // the right side for the status.
            graphics.text(client.font, sourceQuantity, x + TEXT_LEFT, y + 20,
                    -4604479);
            // Precedence: a completion title, then an explicit cancel reason, then the generic
            // stopped message.
            Component status = completed
                    ? completionTitle(source, target, targetMl, targetCapacityMl, sourceRemainingMl)
                    : cancelReason == null
                            ? Component.translatable("hud.pumps_and_pistons.transfer.stopped")
                            : cancelReason;
            // A completion that emptied the source is coloured differently from other completions,
            // and an explicit cancel reason reuses the non-diesel fuel colour.
            int statusColor = completed
                    ? TransferHudMath.completion(targetMl, targetCapacityMl, sourceRemainingMl)
                            == TransferHudMath.Completion.SOURCE_EMPTY
                            ? -2570330
                            : -10107014
                    : cancelReason == null
                            ? -4604479
                            : -1592248;
            int statusLeft = x + TEXT_LEFT + sourceQuantityWidth + 3;
            int movedX = x + width - RIGHT_PADDING - movedQuantityWidth;
            // The status may use the space between the source amount and the moved label, less a
            // 3-pixel gap; with x = 0, width = 150, a 30-pixel source label and a 40-pixel moved
            // label, statusLeft = 57, movedX = 105 and the budget is 45.
            int statusBudget = movedX - 3 - statusLeft;
            // The moved amount is only shown when the full status text still fits beside it.
            boolean showMoved = transferredMl > 0 && client.font.width(status) <= statusBudget;
            // Without the moved label, the status may stretch to the right padding; either way it
            // is right-aligned against statusRight.
            int statusRight = showMoved ? movedX - 3 : x + width - RIGHT_PADDING;
            // Truncation only takes effect when the moved label is hidden, because showMoved
            // already required the full status to fit.
            status = fit(client, status, statusRight - statusLeft);
            graphics.text(client.font, status,
                    statusRight - client.font.width(status), y + 20, statusColor);
            if (showMoved) {
                graphics.text(client.font, movedQuantity, movedX, y + 20, -2570330);
            }
        }
    }

    private static Component endpointName(Endpoint endpoint) {
        return Component.translatable("hud.pumps_and_pistons.transfer.target." + endpointSuffix(endpoint));
    }

    /**
     * The switch expression has no default branch, so adding an Endpoint constant will not compile
     * until a case for it is added here.
     */
    private static String endpointSuffix(Endpoint endpoint) {
        return switch (endpoint) {
            case CAN -> "can";
            case PUMP -> "pump";
            case VEHICLE -> "vehicle";
        };
    }

    private static Component amount(int amountMl) {
        return Component.translatable("hud.pumps_and_pistons.transfer.amount",
                TransferHudMath.litres(amountMl));
    }

    /**
     * The key comes from the same TransferHudMath.completion outcome that render uses to pick the
     * status colour, so the title and colour always agree.
     */
    private static Component completionTitle(Endpoint source, Endpoint target, int targetMl,
            int capacityMl, int sourceMl) {
        return Component.translatable(
                switch (TransferHudMath.completion(targetMl, capacityMl, sourceMl)) {
                    case TARGET_FULL -> "hud.pumps_and_pistons.transfer.full." + endpointSuffix(target);
                    case SOURCE_EMPTY -> "hud.pumps_and_pistons.transfer.empty." + endpointSuffix(source);
                    case TRANSFERRED -> "hud.pumps_and_pistons.transfer.finished";
                });
    }

    /**
     * The full-width empty track is drawn first, and the filled portion is painted over it only
     * when filledPixels gives a positive width; the bar is 2 pixels tall.
     */
    private static void renderTankBar(GuiGraphicsExtractor graphics, int x, int y,
            int width, int amountMl, int capacityMl, int color) {
        int filled = TransferHudMath.filledPixels(amountMl, capacityMl, width);
        graphics.fill(x, y, x + width, y + 2, EMPTY_BAR);
        if (filled > 0) {
            graphics.fill(x, y, x + filled, y + 2, color);
        }
    }

    private static void renderPanel(GuiGraphicsExtractor graphics, TransferHudLayout.Layout layout) {
        int x = layout.x();
        int y = layout.y();
        int right = x + layout.width();
        int bottom = y + layout.height();
        // Two overlapping fills, one inset horizontally and one vertically, leave the four corner
        // pixels unpainted and so round the corners.
        graphics.fill(x + 1, y, right - 1, bottom, BACKGROUND);
        graphics.fill(x, y + 1, right, bottom - 1, BACKGROUND);
        // A one-pixel highlight line just below the top and a shadow line just above the bottom,
        // both inset 2 pixels from the sides.
        graphics.fill(x + 2, y + 1, right - 2, y + 2, TOP_EDGE);
        graphics.fill(x + 2, bottom - 2, right - 2, bottom - 1, BOTTOM_EDGE);
    }

    // Truncates the text with an ellipsis so it fits into the given pixel width.
    private static Component fit(Minecraft client, Component text, int width) {
        if (client.font.width(text) <= width) {
            return text;
        }
        String ellipsis = "\u2026";
        // If even the ellipsis does not fit, nothing is shown at all.
        if (width < client.font.width(ellipsis)) {
            return Component.empty();
        }
        // Keeps the longest plain-text prefix that leaves room for the ellipsis, with a width of
        // at least 1; the result is rebuilt from getString, so any styling in the original
        // component is dropped.
        return Component.literal(client.font.plainSubstrByWidth(text.getString(),
                Math.max(1, width - client.font.width(ellipsis))) + ellipsis);
    }
}
