/*
 * Keeps the mod's settings as one JSON file in the game directory's config folder, read and
 * written with Gson. load builds an instance from the file, or from the field defaults when there
 * is no file. save writes whatever BetterClient.config holds, so the loaded instance has to be
 * stored there before any save.
 */
package com.renrerel.better_client.config;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.renrerel.better_client.BetterClient;
import com.renrerel.better_client.service.BundlePanelSession;
import com.renrerel.better_client.service.HistoryBoundary;

import java.io.IOException;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraft.client.Minecraft;

public class Config {
    /**
     * HTML escaping is off, so a template such as "&7{disconnect_time}" is stored with its & as
     * written rather than as a unicode escape.
     */
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().disableHtmlEscaping().create();

    public boolean enableBundleUp = true;
    public boolean enableBundlePanel = true;
    public BundlePanelSession.View bundlePanelView = BundlePanelSession.View.MERGED;
    public boolean bundlePanelExpanded;
    public String chatHistorySeparatorTemplate = HistoryBoundary.DEFAULT_TEMPLATE;

    private static Path file() {
        return Minecraft.getInstance().gameDirectory.toPath().resolve("config/better_client.json");
    }

    /**
     * The stored settings, or the defaults when there is no file. An old default template is
     * replaced by the current one.
     */
    public static Config load() {
        Path file = file();
        if (!Files.exists(file)) {
            return new Config();
        }
        // Keys missing from the file keep their field defaults, because Gson builds the object
        // with the no-argument constructor. A read failure surfaces as UncheckedIOException
        // instead of falling back to defaults.
        try (Reader reader = Files.newBufferedReader(file)) {
            Config config = GSON.fromJson(reader, Config.class);
            config.chatHistorySeparatorTemplate = HistoryBoundary.migrateTemplate(config.chatHistorySeparatorTemplate);
            return config;
        } catch (IOException exception) {
            throw new UncheckedIOException(exception);
        }
    }

    public static void save() {
        Path file = file();
        try {
            // The config folder may not exist yet on a first run.
            Files.createDirectories(file.getParent());
            try (Writer writer = Files.newBufferedWriter(file)) {
                GSON.toJson(BetterClient.config, writer);
            }
        } catch (IOException exception) {
            throw new UncheckedIOException(exception);
        }
    }
}
