/*
 * Tracks whether the manual page is shown at double size and how far it has been scrolled. view()
 * turns a layout into the drawn rectangle plus the clip bounds, running from 8 pixels in from the
 * screen edges down to 6 above the label.
 */
package dev.dorletix.pumpsandpistons.client;

final class FieldManualViewport {
    private boolean zoomed;
    private double scrollX;
    private double scrollY;

    boolean zoomed() { return zoomed; }

    void setZoomed(boolean value) {
        if (zoomed != value) {
            resetPosition();
        }
        zoomed = value;
    }

    void resetPosition() {
        scrollX = 0;
        scrollY = 0;
    }

    /**
     * Ignored unless zoomed. Calling view right away clamps the new scroll to the image bounds.
     */
    void pan(double x, double y, FieldManualLayout.Layout layout, int screenWidth) {
        if (!zoomed) {
            return;
        }
        scrollX += x;
        scrollY += y;
        view(layout, screenWidth);
    }

    View view(FieldManualLayout.Layout layout, int screenWidth) {
        int left = 8;
        int top = 8;
        int right = Math.max(left + 1, screenWidth - 8);
        int bottom = Math.max(top + 1, layout.labelY() - 6);
        if (!zoomed) {
            return new View(layout.imageX(), layout.imageY(), layout.imageWidth(),
                    layout.imageHeight(), left, top, right, bottom);
        }
        int width = layout.imageWidth() * 2;
        int height = layout.imageHeight() * 2;
        int availableWidth = right - left;
        int availableHeight = bottom - top;
        // view() clamps and stores the scroll. For a 288×162 image zoomed to 576×324 in a 304×184
        // area, scroll stays within 0..272 and 0..140, and a zoomed image smaller than the area is
        // centred instead.
        scrollX = Math.clamp(scrollX, 0, Math.max(0, width - availableWidth));
        scrollY = Math.clamp(scrollY, 0, Math.max(0, height - availableHeight));
        int x = left + Math.max(0, (availableWidth - width) / 2) - (int) Math.round(scrollX);
        int y = top + Math.max(0, (availableHeight - height) / 2) - (int) Math.round(scrollY);
        return new View(x, y, width, height, left, top, right, bottom);
    }

    record View(
            int x, int y, int width, int height,
            int left, int top, int right, int bottom
    ) {
        /**
         * Bounds are half-open, matching the exclusive right and bottom used for the scissor.
         */
        boolean contains(double mouseX, double mouseY) {
            return mouseX >= left && mouseX < right && mouseY >= top && mouseY < bottom;
        }
    }
}
