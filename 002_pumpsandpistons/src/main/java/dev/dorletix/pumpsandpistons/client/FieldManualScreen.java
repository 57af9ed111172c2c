/*
 * Shows the field manual as one full-screen page image per chapter, chosen by the game language,
 * above a label and a row of navigation buttons. Buttons, keys and the mouse all route through
 * changePage, selectPage and setZoomed. These update the shared page bookmark or the viewport,
 * then call updateButtons to refresh enabled states and the zoom button's text. FieldManualLayout
 * sizes the screen on each init, and FieldManualViewport turns that layout into the drawn image
 * rectangle, doubled and pannable when zoomed.
 */
package dev.dorletix.pumpsandpistons.client;

import dev.dorletix.pumpsandpistons.PumpsAndPistons;

import java.util.Locale;
import java.util.Map;
import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;

import org.lwjgl.glfw.GLFW;

public final class FieldManualScreen extends Screen {
    static final String[] PAGE_FILES = {
            "00-overview", "01-find-extract", "02-refinery", "03-service-station",
            "04-refuel", "05-engines", "06-consumption", "07-transfers-roadworks"
    };
    private static final int PAGE_COUNT = PAGE_FILES.length;
    /**
     * Static, so the current page is shared by every instance and survives closing and reopening
     * the manual.
     */
    private static final FieldManualNavigation BOOKMARK = new FieldManualNavigation(PAGE_COUNT);
    static final Set<String> SUPPORTED_LOCALES = Set.of(
            "en_us", "cs_cz", "de_de", "es_es", "fr_fr", "hi_in", "it_it", "ja_jp",
            "ko_kr", "no_no", "pl_pl", "pt_br", "ru_ru", "uk_ua", "ur_pk", "vi_vn",
            "zh_cn", "zh_tw"
    );
    /**
     * Norwegian Bokmål and Nynorsk both fall back to the single no_no page set.
     */
    static final Map<String, String> LOCALE_ALIASES = Map.of("nb_no", "no_no", "nn_no", "no_no");

    private static final int BACKDROP = 0xEE111315;
    private static final int FRAME = 0xFF2E3337;
    private static final int FRAME_HIGHLIGHT = 0xFF545B60;

    private String locale = "en_us";
    private Button previous;
    private Button next;
    private Button zoom;
    private final FieldManualViewport viewport = new FieldManualViewport();
    private boolean draggingPage;
    private boolean zoomKeyDown;
    private final Button[] chapters = new Button[PAGE_COUNT];
    private FieldManualLayout.Layout layout;

    public FieldManualScreen() {
        super(Component.translatable("screen.pumps_and_pistons.field_manual.title"));
    }

    public static void open() {
        Minecraft.getInstance().gui.setScreen(new FieldManualScreen());
    }

    @Override
    protected void init() {
        // init runs again when the screen is resized, so transient input state is cleared while
        // the viewport keeps its zoom.
        draggingPage = false;
        zoomKeyDown = false;
        locale = resolveLocale(minecraft.getLanguageManager().getSelected());
        layout = FieldManualLayout.fit(width, height, PAGE_COUNT);
        // Control indices must match the layout's pageCount + 4 slots: 0 is previous,
        // 1..PAGE_COUNT are chapters, then next, zoom and close.
        previous = navigationButton("‹", "screen.pumps_and_pistons.field_manual.previous", 0, button -> changePage(-1));
        for (int chapter = 0; chapter < PAGE_COUNT; chapter++) {
            int targetPage = chapter;
            chapters[chapter] = navigationButton(Integer.toString(chapter + 1),
                    "screen.pumps_and_pistons.field_manual.page." + chapter,
                    1 + chapter,
                    button -> selectPage(targetPage));
        }
        next = navigationButton("›", "screen.pumps_and_pistons.field_manual.next", PAGE_COUNT + 1, button -> changePage(1));
        zoom = navigationButton("2×", "screen.pumps_and_pistons.field_manual.zoom_in", PAGE_COUNT + 2,
                button -> setZoomed(!viewport.zoomed()));
        navigationButton("×", "screen.pumps_and_pistons.field_manual.close", PAGE_COUNT + 3, button -> onClose());
        updateButtons();
    }

    /**
     * The tooltip label is fixed when the button is built, but narration for the zoom slot
     * recomputes zoomLabel so it reflects the current zoom state.
     */
    private Button navigationButton(String symbol, String labelKey, int index, Button.OnPress action) {
        Component label = Component.translatable(labelKey);
        return addRenderableWidget(Button.builder(Component.literal(symbol), action)
                .bounds(layout.controlX(index), layout.controlsY(), layout.buttonWidth(), 20)
                .tooltip(Tooltip.create(label))
                .createNarration(defaultNarration -> index == PAGE_COUNT + 2
                        ? zoomLabel().copy()
                        : label.copy())
                .build());
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float tickDelta) {
        graphics.fill(0, 0, width, height, BACKDROP);
        FieldManualViewport.View view = viewport.view(layout, width);
        int imageWidth = view.width();
        int imageHeight = view.height();
        int imageX = view.x();
        int imageY = view.y();
        // The scissor box widens the view by 2 on three sides to keep the frame visible, but not
        // at the bottom, so a zoomed image cannot spill into the label area.
        graphics.enableScissor(view.left() - 2, view.top() - 2, view.right() + 2, view.bottom());
        graphics.fill(imageX - 2, imageY - 2, imageX + imageWidth + 2, imageY + imageHeight + 2, FRAME);
        graphics.fill(imageX - 1, imageY - 1, imageX + imageWidth + 1, imageY, FRAME_HIGHLIGHT);
        graphics.blit(pageTexture(), imageX, imageY, imageX + imageWidth, imageY + imageHeight, 0.0f, 1.0f, 0.0f, 1.0f);
        graphics.disableScissor();

        Component pageLabel = Component.translatable("screen.pumps_and_pistons.field_manual.page",
                BOOKMARK.page() + 1,
                PAGE_COUNT,
                Component.translatable("screen.pumps_and_pistons.field_manual.page." + BOOKMARK.page()));
        // If the translated label is too wide for the screen, it falls back to a bare "3 / 8"
        // form.
        if (font.width(pageLabel) > width - 8) {
            pageLabel = Component.literal((BOOKMARK.page() + 1) + " / " + PAGE_COUNT);
        }
        graphics.centeredText(font, pageLabel, width / 2, layout.labelY(), 0xFFE7E2D8);
        super.extractRenderState(graphics, mouseX, mouseY, tickDelta);
    }

    @Override
    public boolean keyPressed(KeyEvent key) {
        // Key repeat arrives while Z is held, so zoomKeyDown lets each physical press toggle zoom
        // once. keyReleased and tick clear the flag.
        if (key.key() == GLFW.GLFW_KEY_Z) {
            if (!zoomKeyDown) {
                setZoomed(!viewport.zoomed());
            }
            zoomKeyDown = true;
            return true;
        }
        if (key.key() == GLFW.GLFW_KEY_EQUAL || key.key() == GLFW.GLFW_KEY_KP_ADD) {
            setZoomed(true);
            return true;
        }
        if (key.key() == GLFW.GLFW_KEY_MINUS || key.key() == GLFW.GLFW_KEY_KP_SUBTRACT
                || key.key() == GLFW.GLFW_KEY_0) {
            setZoomed(false);
            return true;
        }
        // Panning keys are checked before page keys, so W/S and the up/down arrows pan only when
        // zoomed. Left/right still turn pages.
        if (viewport.zoomed()) {
            int panX = key.key() == GLFW.GLFW_KEY_A ? -36 : key.key() == GLFW.GLFW_KEY_D ? 36 : 0;
            int panY = key.key() == GLFW.GLFW_KEY_W || key.key() == GLFW.GLFW_KEY_UP ? -36
                    : key.key() == GLFW.GLFW_KEY_S || key.key() == GLFW.GLFW_KEY_DOWN ? 36 : 0;
            if (panX != 0 || panY != 0) {
                viewport.pan(panX, panY, layout, width);
                return true;
            }
        }
        if (key.key() == GLFW.GLFW_KEY_LEFT || key.key() == GLFW.GLFW_KEY_PAGE_UP) {
            changePage(-1);
            return true;
        }
        if (key.key() == GLFW.GLFW_KEY_RIGHT || key.key() == GLFW.GLFW_KEY_PAGE_DOWN) {
            changePage(1);
            return true;
        }
        if (key.key() == GLFW.GLFW_KEY_HOME) {
            selectPage(0);
            return true;
        }
        if (key.key() == GLFW.GLFW_KEY_END) {
            selectPage(PAGE_COUNT - 1);
            return true;
        }
        // The GLFW digit codes are consecutive, so keys 1..8 map to pages 0..7. Key 0 is taken
        // earlier as zoom-out.
        if (key.key() >= GLFW.GLFW_KEY_1 && key.key() < GLFW.GLFW_KEY_1 + PAGE_COUNT) {
            selectPage(key.key() - GLFW.GLFW_KEY_1);
            return true;
        }
        return super.keyPressed(key);
    }

    @Override
    public boolean keyReleased(KeyEvent key) {
        if (key.key() == GLFW.GLFW_KEY_Z) {
            zoomKeyDown = false;
            return true;
        }
        return super.keyReleased(key);
    }

    @Override
    public void tick() {
        // A release event can be missed while the window is unfocused, so the held-key and drag
        // flags are dropped then.
        if (!minecraft.isWindowActive()) {
            zoomKeyDown = false;
            draggingPage = false;
        }
        super.tick();
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }

    private void changePage(int delta) {
        int before = BOOKMARK.page();
        BOOKMARK.move(delta);
        // Scroll resets only on a real page change, so pressing previous on the first page keeps
        // the current pan.
        if (BOOKMARK.page() != before) {
            viewport.resetPosition();
        }
        updateButtons();
    }

    private void selectPage(int selectedPage) {
        int before = BOOKMARK.page();
        BOOKMARK.select(selectedPage);
        if (BOOKMARK.page() != before) {
            viewport.resetPosition();
        }
        updateButtons();
    }

    private void updateButtons() {
        // The buttons are null until init builds them. The current chapter's button is disabled,
        // and previous and next are disabled at the ends.
        if (previous != null) {
            previous.active = BOOKMARK.page() > 0;
        }
        if (next != null) {
            next.active = BOOKMARK.page() < PAGE_COUNT - 1;
        }
        if (zoom != null) {
            zoom.setMessage(Component.literal(viewport.zoomed() ? "1×" : "2×"));
            zoom.setTooltip(Tooltip.create(zoomLabel().copy().append("\n")
                    .append(Component.translatable("screen.pumps_and_pistons.field_manual.zoom_help"))));
        }
        for (int chapter = 0; chapter < PAGE_COUNT; chapter++) {
            if (chapters[chapter] != null) {
                chapters[chapter].active = chapter != BOOKMARK.page();
            }
        }
    }

    private Component zoomLabel() {
        return Component.translatable("screen.pumps_and_pistons.field_manual."
                + (viewport.zoomed() ? "zoom_out" : "zoom_in"));
    }

    private void setZoomed(boolean value) {
        viewport.setZoomed(value);
        draggingPage = false;
        updateButtons();
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent input, boolean doubleClick) {
        // Dragging starts only for a left click inside the zoomed view, which ends above the label
        // and buttons, so button clicks still reach super.
        if (viewport.zoomed() && input.button() == 0
                && viewport.view(layout, width).contains(input.x(), input.y())) {
            draggingPage = true;
            return true;
        }
        return super.mouseClicked(input, doubleClick);
    }

    @Override
    public boolean mouseDragged(MouseButtonEvent input, double deltaX, double deltaY) {
        if (draggingPage && input.button() == 0) {
            // Deltas are negated so the page follows the cursor.
            viewport.pan(-deltaX, -deltaY, layout, width);
            return true;
        }
        return super.mouseDragged(input, deltaX, deltaY);
    }

    @Override
    public boolean mouseReleased(MouseButtonEvent input) {
        // A release that ends a page drag is consumed rather than passed to widgets.
        boolean consumed = draggingPage;
        draggingPage = false;
        return consumed || super.mouseReleased(input);
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double horizontal, double vertical) {
        if (viewport.zoomed() && viewport.view(layout, width).contains(mouseX, mouseY)) {
            // Each wheel notch pans 36 pixels, the same step as the panning keys.
            viewport.pan(-horizontal * 36.0, -vertical * 36.0, layout, width);
            return true;
        }
        return super.mouseScrolled(mouseX, mouseY, horizontal, vertical);
    }

    @Override
    public Component getNarrationMessage() {
        return getTitle().copy().append(". ")
                .append(Component.translatable("screen.pumps_and_pistons.field_manual.page",
                        BOOKMARK.page() + 1,
                        PAGE_COUNT,
                        Component.translatable("screen.pumps_and_pistons.field_manual.page." + BOOKMARK.page())))
                .append(". ").append(zoomLabel()).append(". ")
                .append(Component.translatable("screen.pumps_and_pistons.field_manual.zoom_help"));
    }

    private Identifier pageTexture() {
        // The image path is textures/gui/field_manual/<locale>/<page file>.png, so every supported
        // locale needs one file per PAGE_FILES entry.
        return PumpsAndPistons.id("textures/gui/field_manual/" + locale + "/"
                + PAGE_FILES[BOOKMARK.page()] + ".png");
    }

    /**
     * Lowercases, maps aliases, and falls back to en_us for null or unsupported values: "DE_DE"
     * gives de_de, "nb_no" gives no_no, "sv_se" gives en_us.
     */
    static String resolveLocale(String selected) {
        if (selected == null) {
            return "en_us";
        }
        String normalized = selected.toLowerCase(Locale.ROOT);
        normalized = LOCALE_ALIASES.getOrDefault(normalized, normalized);
        return SUPPORTED_LOCALES.contains(normalized) ? normalized : "en_us";
    }
}
