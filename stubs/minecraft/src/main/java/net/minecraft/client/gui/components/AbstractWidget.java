// Stand-in for Minecraft's net.minecraft.client.gui.components.AbstractWidget: a rectangle on a
// screen with a message, an optional tooltip and an active flag; clicked with the left button.
package net.minecraft.client.gui.components;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;

public abstract class AbstractWidget {
    private static final int BACKGROUND = 0xFF5A5A5A;
    private static final int BACKGROUND_INACTIVE = 0xFF2C2C2C;
    private static final int TEXT = 0xFFFFFFFF;
    private static final int TEXT_INACTIVE = 0xFFA0A0A0;

    /** An inactive widget is drawn greyed out and ignores clicks. */
    public boolean active = true;
    private final int x;
    private final int y;
    private final int width;
    private final int height;
    private Component message;
    private Tooltip tooltip;

    protected AbstractWidget(int x, int y, int width, int height, Component message) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.message = message;
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public Component getMessage() {
        return message;
    }

    public void setMessage(Component message) {
        this.message = message;
    }

    public Tooltip getTooltip() {
        return tooltip;
    }

    public void setTooltip(Tooltip tooltip) {
        this.tooltip = tooltip;
    }

    /** Whether the point lies on the widget (right and bottom edges excluded). */
    public boolean isMouseOver(double mouseX, double mouseY) {
        return mouseX >= x && mouseX < x + width && mouseY >= y && mouseY < y + height;
    }

    /** What a screen reader says for this widget. */
    public MutableComponent createNarrationMessage() {
        return message.copy();
    }

    /**
     * Draws the widget as a filled rectangle with its message centered on it; while hovered, the
     * tooltip's lines follow, next to the pointer.
     */
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        Font font = Minecraft.getInstance().font;
        graphics.fill(x, y, x + width, y + height, active ? BACKGROUND : BACKGROUND_INACTIVE);
        graphics.centeredText(font, message, x + width / 2, y + (height - 8) / 2, active ? TEXT : TEXT_INACTIVE);
        if (tooltip != null && isMouseOver(mouseX, mouseY)) {
            String[] lines = tooltip.message().getString().split("\n", -1);
            for (int line = 0; line < lines.length; line++) {
                graphics.text(font, Component.literal(lines[line]), mouseX + 12, mouseY - 12 + line * font.lineHeight, TEXT);
            }
        }
    }

    /** A left click on an active widget runs onClick and is consumed. */
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        if (!active || event.button() != 0 || !isMouseOver(event.x(), event.y())) {
            return false;
        }
        onClick(event, doubleClick);
        return true;
    }

    protected abstract void onClick(MouseButtonEvent event, boolean doubleClick);
}
