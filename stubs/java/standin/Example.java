// The example, doing the host's part: starts the stand-in game with the mod loaded (run it with
// the agent), joins a world with a player who carries a bundle, opens the inventory screen and
// prints what the screen drew.
package standin;

import java.io.File;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

public final class Example {
    private Example() {}

    public static void main(String[] args) {
        Minecraft minecraft = new Minecraft(new File(args.length > 0 ? args[0] : "run"));
        minecraft.joinWorld();
        minecraft.player.getInventory().setItem(0, new ItemStack(Items.BUNDLE));
        minecraft.player.getInventory().setItem(9, new ItemStack(Items.DIRT, 32));
        minecraft.setScreen(new InventoryScreen(minecraft.player));
        minecraft.render().drawn.forEach(System.out::println);
        System.out.println("settings: " + new File(minecraft.gameDirectory, "config/better_client.json").getAbsolutePath());
    }
}
