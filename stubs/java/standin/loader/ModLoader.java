// Stand-in for Fabric Loader: reads every fabric.mod.json on the class path for its mixin
// configs, its English texts and its client entrypoints.
package standin.loader;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.fabricmc.api.ClientModInitializer;
import net.minecraft.locale.Language;

public final class ModLoader {
    private ModLoader() {}

    static List<JsonObject> mods() {
        List<JsonObject> mods = new ArrayList<>();
        try {
            for (URL url : Collections.list(ClassLoader.getSystemResources("fabric.mod.json"))) {
                try (InputStream in = url.openStream()) {
                    mods.add(JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject());
                }
            }
        } catch (IOException exception) {
            throw new UncheckedIOException(exception);
        }
        return mods;
    }

    static List<String> strings(JsonObject mod, String member) {
        List<String> values = new ArrayList<>();
        if (mod.has(member)) {
            for (JsonElement value : mod.getAsJsonArray(member)) {
                values.add(value.getAsString());
            }
        }
        return values;
    }

    // Called by the game as it starts, as the loader does.
    public static void startClientMods() {
        for (JsonObject mod : mods()) {
            // Only each mod's en_us texts are loaded, once at start; the game loads mod texts for
            // the chosen language.
            InputStream texts = ClassLoader.getSystemResourceAsStream(
                    "assets/" + mod.get("id").getAsString() + "/lang/en_us.json");
            if (texts != null) {
                Language.getInstance().load(texts);
            }
            JsonObject entrypoints = mod.getAsJsonObject("entrypoints");
            // Only string class names under client run here; Fabric also runs main entrypoints
            // first and accepts object entries naming a language adapter.
            for (String name : entrypoints == null ? List.<String>of() : strings(entrypoints, "client")) {
                try {
                    ((ClientModInitializer) Class.forName(name).getConstructor().newInstance()).onInitializeClient();
                } catch (ReflectiveOperationException exception) {
                    throw new IllegalStateException("cannot start " + name, exception);
                }
            }
        }
    }
}
