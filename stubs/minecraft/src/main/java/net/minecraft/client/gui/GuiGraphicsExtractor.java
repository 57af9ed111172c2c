// Stand-in for Minecraft's net.minecraft.client.gui.GuiGraphicsExtractor: collects what a GUI frame
// draws. Nothing is rendered; every call is recorded (text resolved with getString()) for tests.
package net.minecraft.client.gui;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;

public class GuiGraphicsExtractor {
    /** One recorded call, in drawing order. */
    public sealed interface Drawn permits Fill, Text, Blit, Scissor {
    }

    /** A filled rectangle; clip is the scissor active when it was drawn, or null. */
    public record Fill(int x1, int y1, int x2, int y2, int color, Scissor clip) implements Drawn {
    }

    /** Text as a player reads it, drawn with its left edge at x (centered text is already shifted). */
    public record Text(String text, int x, int y, int color, Scissor clip) implements Drawn {
    }

    /** A textured rectangle, identified by its texture id. */
    public record Blit(Identifier texture, int x0, int y0, int x1, int y1,
            float u0, float u1, float v0, float v1, Scissor clip) implements Drawn {
    }

    /** A scissor rectangle as it was enabled. */
    public record Scissor(int x0, int y0, int x1, int y1) implements Drawn {
    }

    private final int guiWidth;
    private final int guiHeight;
    private final List<Drawn> drawn = new ArrayList<>();
    private final Deque<Scissor> scissors = new ArrayDeque<>();

    public GuiGraphicsExtractor(int guiWidth, int guiHeight) {
        this.guiWidth = guiWidth;
        this.guiHeight = guiHeight;
    }

    public int guiWidth() {
        return guiWidth;
    }

    public int guiHeight() {
        return guiHeight;
    }

    public void fill(int x1, int y1, int x2, int y2, int color) {
        drawn.add(new Fill(x1, y1, x2, y2, color, scissors.peek()));
    }

    public void text(Font font, Component text, int x, int y, int color) {
        drawn.add(new Text(text.getString(), x, y, color, scissors.peek()));
    }

    /** Draws the text centered on x. */
    public void centeredText(Font font, Component text, int x, int y, int color) {
        text(font, text, x - font.width(text) / 2, y, color);
    }

    public void blit(Identifier texture, int x0, int y0, int x1, int y1, float u0, float u1, float v0, float v1) {
        drawn.add(new Blit(texture, x0, y0, x1, y1, u0, u1, v0, v1, scissors.peek()));
    }

    /** Clips the following draws to the rectangle until disableScissor; scissors nest. */
    public void enableScissor(int x0, int y0, int x1, int y1) {
        Scissor scissor = new Scissor(x0, y0, x1, y1);
        scissors.push(scissor);
        drawn.add(scissor);
    }

    public void disableScissor() {
        if (scissors.isEmpty()) {
            throw new IllegalStateException("disableScissor without enableScissor");
        }
        scissors.pop();
    }

    /** Everything recorded, in drawing order. */
    public List<Drawn> drawn() {
        return List.copyOf(drawn);
    }

    public List<Fill> fills() {
        return only(Fill.class);
    }

    public List<Text> texts() {
        return only(Text.class);
    }

    public List<Blit> blits() {
        return only(Blit.class);
    }

    public List<Scissor> scissors() {
        return only(Scissor.class);
    }

    private <T extends Drawn> List<T> only(Class<T> type) {
        return drawn.stream().filter(type::isInstance).map(type::cast).toList();
    }
}
