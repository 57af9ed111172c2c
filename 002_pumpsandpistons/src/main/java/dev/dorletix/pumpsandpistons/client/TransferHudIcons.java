/*
 * Draws 16×12 pixel icons for the three transfer endpoints from character grids. Each character
 * maps to a fixed colour, except 'F', which takes the caller's fuel colour. `render` merges each
 * horizontal run of equal characters into a single fill and skips '.' as transparent, so a row
 * costs one fill per coloured run.
 */
package dev.dorletix.pumpsandpistons.client;

import net.minecraft.client.gui.GuiGraphicsExtractor;

/** Tiny handcrafted pixel-art icons drawn from GUI-scaled filled rectangles. */
public final class TransferHudIcons {
    /**
     * Every grid needs HEIGHT rows of exactly WIDTH characters, because `render` indexes them
     * without bounds checks.
     */
    public static final int WIDTH = 16;
    public static final int HEIGHT = 12;

    private static final int OUTLINE = 0xFF16191B;
    private static final int METAL = 0xFFC8C4B6;
    private static final int HIGHLIGHT = 0xFFF3EAD4;
    private static final int SHADOW = 0xFF817E70;
    private static final int RUBBER = 0xFF343A3F;
    private static final int GLASS = 0xFF9CC9D2;
    private static final int RED = 0xFFD33D2E;
    private static final int DISPLAY = 0xFF242323;
    private static final int WHITE = 0xFFFFF4CA;

    /**
     * Letters map to colours through `color()`: O outline, L and H highlight, M metal, S shadow, F
     * fuel, R red, W white, G glass, K rubber, D display.
     */
    private static final String[] CAN = {
        "....OOOOO.......",
        "...OLLLLO.OOO...",
        "...OL..LO.OMO...",
        "...OLLLLLLMLO...",
        "..OLFFFFFFFFSO..",
        "..OLFFFFFFFFSO..",
        "..OLFFRRRFFFSO..",
        "..OLFFRWRFFFSO..",
        "..OLFFRRRFFFSO..",
        "..OLFFFFFFFFSO..",
        "..OSSSSSSSSSSO..",
        "...OOOOOOOOOO..."
    };

    private static final String[] VEHICLE = {
        "..........OO....",
        ".........OGLO...",
        "...OO....OGLO...",
        "...OSO..OGLO....",
        "..OLSOOOOLOOOO..",
        ".OLLLLLLLLLLLLLO",
        "ORMMMMFFFFMMMMWO",
        "OMMMMMMMMMMMMMSO",
        ".OOOOOMMMMOOOOO.",
        "..OKHOOOOOOKHO..",
        "..OKMO....OKMO..",
        "...OO......OO..."
    };

    private static final String[] PUMP = {
        "....OOOOOO......",
        "...OLLLLLLO.....",
        "...OMDDDDMO.....",
        "...OMFFFFMOOO...",
        "...OLLLLLMOKRO..",
        "...OMRRRRMOKKO..",
        "...OMRFFRMOK.O..",
        "...OMRRRRMOK.O..",
        "...OMRRRRMOKKO..",
        "...OMSSSSMOOO...",
        "..OLLLLLLLLO....",
        "..OOOOOOOOOO...."
    };

    private TransferHudIcons() {}

    public static void render(
            GuiGraphicsExtractor graphics, TransferHudRenderer.Endpoint endpoint,
            int x, int y, int fuelColor) {
        // The switch covers every Endpoint constant, so each endpoint gets a grid.
        String[] pixels = switch (endpoint) {
            case CAN -> CAN;
            case VEHICLE -> VEHICLE;
            case PUMP -> PUMP;
        };
        for (int row = 0; row < HEIGHT; row++) {
            // The column advances to the end of the current run instead of by one.
            for (int column = 0; column < WIDTH;) {
                char code = pixels[row].charAt(column);
                int end = column + 1;
                while (end < WIDTH && pixels[row].charAt(end) == code) end++;
                if (code != '.') {
                    graphics.fill(x + column, y + row, x + end, y + row + 1,
                            color(code, fuelColor));
                }
                column = end;
            }
        }
    }

    /**
     * An unknown grid character throws, so a typo shows up the first time that icon is drawn.
     */
    private static int color(char code, int fuelColor) {
        return switch (code) {
            case 'O' -> OUTLINE;
            case 'L', 'H' -> HIGHLIGHT;
            case 'M' -> METAL;
            case 'S' -> SHADOW;
            case 'F' -> fuelColor;
            case 'R' -> RED;
            case 'W' -> WHITE;
            case 'G' -> GLASS;
            case 'K' -> RUBBER;
            case 'D' -> DISPLAY;
            default -> throw new IllegalArgumentException("Unknown transfer icon pixel: " + code);
        };
    }
}
