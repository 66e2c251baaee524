// Stand-in for the game's container screen with a recipe book and its toggle button.
package net.minecraft.client.gui.screens.inventory;

import net.minecraft.client.gui.components.ImageButton;
import net.minecraft.client.gui.screens.recipebook.RecipeBookComponent;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.inventory.AbstractContainerMenu;

public abstract class AbstractRecipeBookScreen<T extends AbstractContainerMenu> extends AbstractContainerScreen<T> {
    private final RecipeBookComponent<T> recipeBookComponent;

    protected AbstractRecipeBookScreen(T menu, RecipeBookComponent<T> recipeBook, Component title) {
        super(menu, title);
        this.recipeBookComponent = recipeBook;
    }

    @Override
    protected void init() {
        super.init();
        leftPos = recipeBookComponent.updateScreenPosition(width, imageWidth);
        addRenderableWidget(new ImageButton(leftPos + 104, height / 2 - 22, 20, 18,
                Identifier.withDefaultNamespace("recipe_book/button"), button -> {
                    recipeBookComponent.toggleVisibility();
                    leftPos = recipeBookComponent.updateScreenPosition(width, imageWidth);
                    button.setX(leftPos + 104);
                }));
    }
}
