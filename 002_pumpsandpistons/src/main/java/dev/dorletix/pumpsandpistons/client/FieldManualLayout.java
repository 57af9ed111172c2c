/*
 * Computes pixel positions for the field manual screen: a bottom row of pageCount + 4 equal
 * buttons, a label line above them, and the largest 16:9 image that fits above the label, centred
 * horizontally. For 8 pages on a 320×240 screen, twelve 24-wide buttons with 2-pixel gaps start at
 * (5, 214), the label is at y 198, and the image is 288×162 at (16, 19).
 */
package dev.dorletix.pumpsandpistons.client;

final class FieldManualLayout {
    private FieldManualLayout() {}

    static Layout fit(int width, int height, int pageCount) {
        int controlCount = pageCount + 4;
        // Gaps are used only when 12 pixels per control plus margin fit. Button widths stay within
        // 1..24.
        int gap = width >= 12 * controlCount + 8 ? 2 : 0;
        int buttonWidth = Math.clamp((width - 8 - gap * (controlCount - 1)) / controlCount, 1, 24);
        int controlsWidth = buttonWidth * controlCount + gap * (controlCount - 1);
        int controlsX = Math.max(0, (width - controlsWidth) / 2);
        int controlsY = Math.max(4, height - 26);
        int labelY = Math.max(4, controlsY - 16);
        int availableWidth = Math.max(1, width - 32);
        int availableHeight = Math.max(1, labelY - 14);
        double scale = Math.min(availableWidth / 16.0D, availableHeight / 9.0D);
        int imageWidth = Math.max(1, (int) Math.floor(scale * 16.0D));
        int imageHeight = Math.max(1, (int) Math.floor(scale * 9.0D));
        return new Layout(
                (width - imageWidth) / 2,
                8 + Math.max(0, (availableHeight - imageHeight) / 2),
                imageWidth,
                imageHeight,
                labelY,
                controlsX,
                controlsY,
                buttonWidth,
                gap
        );
    }

    record Layout(
            int imageX,
            int imageY,
            int imageWidth,
            int imageHeight,
            int labelY,
            int controlsX,
            int controlsY,
            int buttonWidth,
            int gap
    ) {
        int controlX(int index) {
            return controlsX + index * (buttonWidth + gap);
        }
    }
}
