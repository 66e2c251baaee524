/*
 * Checks that settings reach the config file and come back when the game is built again in the
 * same directory. It also checks that an old default separator template found on load is replaced
 * by the current one. Building the game runs the mod's start-up, which loads the file and saves it
 * straight away.
 */
package com.renrerel.better_client.config;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;
import com.renrerel.better_client.BetterClient;
import com.renrerel.better_client.service.BundlePanelSession;
import com.renrerel.better_client.service.HistoryBoundary;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraft.client.Minecraft;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ConfigTest {
    @TempDir
    Path gameDirectory;

    @Test
    void settingsAreSavedAndLoadedBackWhenTheGameStartsAgain() {
        new Minecraft(gameDirectory.toFile());
        // The file exists before any change because start-up saves right after loading.
        assertTrue(Files.exists(gameDirectory.resolve("config/better_client.json")));
        BetterClient.config.enableBundleUp = false;
        BetterClient.config.bundlePanelView = BundlePanelSession.View.GROUPED;
        BetterClient.config.bundlePanelExpanded = true;
        BetterClient.config.chatHistorySeparatorTemplate = "&7{disconnect_time}";
        Config.save();

        new Minecraft(gameDirectory.toFile());

        assertFalse(BetterClient.config.enableBundleUp);
        // Never changed, so it keeps its default through the round trip.
        assertTrue(BetterClient.config.enableBundlePanel);
        assertEquals(BundlePanelSession.View.GROUPED, BetterClient.config.bundlePanelView);
        assertTrue(BetterClient.config.bundlePanelExpanded);
        assertEquals("&7{disconnect_time}", BetterClient.config.chatHistorySeparatorTemplate);
    }

    @Test
    void anOldStoredDefaultTemplateIsMigratedOnLoad() throws IOException {
        // A file holding only the template key, so every other setting falls back to its default.
        JsonObject stored = new JsonObject();
        stored.addProperty("chatHistorySeparatorTemplate", HistoryBoundary.PREVIOUS_DEFAULT_TEMPLATE);
        Files.createDirectories(gameDirectory.resolve("config"));
        Files.writeString(gameDirectory.resolve("config/better_client.json"), stored.toString());

        new Minecraft(gameDirectory.toFile());

        assertEquals(HistoryBoundary.DEFAULT_TEMPLATE, BetterClient.config.chatHistorySeparatorTemplate);
        // Start-up's save already wrote the migrated template back, with its & kept as written.
        assertTrue(Files.readString(gameDirectory.resolve("config/better_client.json")).contains("Restored &f{disconnect_datetime}"));
    }
}
