// Stand-in for the game's recipe book: shown or hidden, and where it puts the inventory.
package net.minecraft.client.gui.screens.recipebook;

public class RecipeBookComponent<T> {
    private static final int BOOK_WIDTH = 147;
    private boolean visible;

    public boolean isVisible() {
        return visible;
    }

    public void toggleVisibility() {
        visible = !visible;
    }

    // The inventory's left edge: centred, or moved right of the open book where both fit.
    public int updateScreenPosition(int width, int imageWidth) {
        int centred = (width - imageWidth) / 2;
        // Both the fit test and the offset are this stub's own, unlike the game's fixed shift.
        return visible && width >= imageWidth + 2 * BOOK_WIDTH ? centred + BOOK_WIDTH / 2 : centred;
    }
}
