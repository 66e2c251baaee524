// Stand-in for the game client: it starts the loaded mods, joins and leaves a world, shows a
// screen, ticks, and draws a frame into a readable list.
package net.minecraft.client;

import java.io.File;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.world.entity.player.Player;

import standin.loader.ModLoader;

public class Minecraft {
    private static Minecraft instance;

    public final File gameDirectory;
    public final Font font = new Font();
    public final Options options = new Options();
    public final Gui gui = new Gui(this);
    public final KeyboardHandler keyboardHandler = new KeyboardHandler(this);
    public final MouseHandler mouseHandler = new MouseHandler(this);
    private final SoundManager soundManager = new SoundManager();
    private ClientPacketListener connection;
    public Screen screen;
    public Player player;
    public ClientLevel level;
    // The GUI-scaled size of the window.
    public int guiWidth = 427;
    public int guiHeight = 240;

    public Minecraft(File gameDirectory) {
        instance = this;
        this.gameDirectory = gameDirectory;
        // As the loader does when the game starts.
        ModLoader.startClientMods();
    }

    public static Minecraft getInstance() {
        return instance;
    }

    public SoundManager getSoundManager() {
        return soundManager;
    }

    public ClientPacketListener getConnection() {
        return connection;
    }

    public void joinWorld() {
        connection = new ClientPacketListener();
        level = new ClientLevel();
        player = new Player(level);
    }

    public void disconnect() {
        setScreen(null);
        gui.getChat().clearMessages(false);
        connection = null;
        level = null;
        player = null;
    }

    public void setScreen(Screen next) {
        if (screen != null) {
            screen.removed();
        }
        screen = next;
        // A null screen stays null here, while the game shows its title screen when no world is
        // loaded.
        if (next != null) {
            next.init(guiWidth, guiHeight);
        }
    }

    public void resize(int width, int height) {
        guiWidth = width;
        guiHeight = height;
        if (screen != null) {
            screen.resize(width, height);
        }
    }

    /**
     * Ticks only the HUD and the screen; the game's tick also runs the world, input and sounds.
     */
    public void tick() {
        gui.tick();
        if (screen != null) {
            screen.tick();
        }
    }

    public GuiGraphicsExtractor render() {
        GuiGraphicsExtractor graphics = new GuiGraphicsExtractor();
        gui.render(graphics);
        if (screen != null) {
            screen.extractRenderState(graphics, (int) mouseHandler.x, (int) mouseHandler.y, 0.0F);
        }
        return graphics;
    }
}
