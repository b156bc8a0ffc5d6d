/*
 * Holds an optional pair of slot indices, left and right, where -1 means unset. Every setter, and
 * sanitize, clamps values so that negatives become -1 and anything above 53 becomes 53.
 */
package pl.draralia.instantmessage.client;

final class GuiClickStep {
    private static final int UNSELECTED_SLOT = -1;

    private int leftSlot;
    private int rightSlot;

    GuiClickStep() {
        this.leftSlot = UNSELECTED_SLOT;
        this.rightSlot = UNSELECTED_SLOT;
    }

    int leftSlot() {
        return leftSlot;
    }

    int rightSlot() {
        return rightSlot;
    }

    boolean hasLeftSlot() {
        return leftSlot >= 0;
    }

    boolean hasRightSlot() {
        return rightSlot >= 0;
    }

    boolean hasAnySlot() {
        return hasLeftSlot() || hasRightSlot();
    }

    void setLeftSlot(int slot) {
        leftSlot = clampSlot(slot);
    }

    void setRightSlot(int slot) {
        rightSlot = clampSlot(slot);
    }

    void clearLeftSlot() {
        leftSlot = UNSELECTED_SLOT;
    }

    void clearRightSlot() {
        rightSlot = UNSELECTED_SLOT;
    }

    void sanitize() {
        leftSlot = clampSlot(leftSlot);
        rightSlot = clampSlot(rightSlot);
    }

    /**
     * Returns a separate instance with the same two slots, so later changes to either one do not
     * affect the other.
     */
    GuiClickStep copy() {
        GuiClickStep copy = new GuiClickStep();
        copy.leftSlot = leftSlot;
        copy.rightSlot = rightSlot;
        return copy;
    }

    /**
     * Any negative value maps to -1, which hasLeftSlot and hasRightSlot treat as unset.
     */
    private int clampSlot(int slot) {
        if (slot < 0) {
            return UNSELECTED_SLOT;
        }
        return Math.min(53, slot);
    }
}
