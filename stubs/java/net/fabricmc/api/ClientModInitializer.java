// Stand-in for Fabric Loader's client entrypoint, called when the game starts.
package net.fabricmc.api;

public interface ClientModInitializer {
    void onInitializeClient();
}
