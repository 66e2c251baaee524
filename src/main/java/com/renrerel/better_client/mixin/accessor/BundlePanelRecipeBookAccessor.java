/*
 * Mixin on AbstractRecipeBookScreen that generates a getter for its recipe book component field.
 */
package com.renrerel.better_client.mixin.accessor;

import net.minecraft.client.gui.screens.inventory.AbstractRecipeBookScreen;
import net.minecraft.client.gui.screens.recipebook.RecipeBookComponent;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(AbstractRecipeBookScreen.class)
// 访客类：读取配方书组件
public interface BundlePanelRecipeBookAccessor {
    /**
     * The wildcard type lets this getter work whatever type argument the component has.
     */
    @Accessor("recipeBookComponent")
    RecipeBookComponent<?> better_client$recipeBook();
}
