/*
 * Holds the current page index, starting at 0, and keeps it within 0..pageCount-1 for both direct
 * selection and relative moves.
 */
package dev.dorletix.pumpsandpistons.client;

final class FieldManualNavigation {
    private final int pageCount;
    private int page;

    FieldManualNavigation(int pageCount) {
        if (pageCount < 1) {
            throw new IllegalArgumentException("A manual needs at least one page");
        }
        this.pageCount = pageCount;
    }

    int page() {
        return page;
    }

    void select(int requestedPage) {
        page = Math.clamp(requestedPage, 0, pageCount - 1);
    }

    void move(int delta) {
        // Widening to long stops page + delta from overflowing before the clamp.
        page = Math.clamp((long) page + delta, 0, pageCount - 1);
    }
}
