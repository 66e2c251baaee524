// Stand-in for the packet that tells the server which stack of a bundle is selected.
package net.minecraft.network.protocol.game;

public record ServerboundSelectBundleItemPacket(int slotId, int selectedItemIndex) {}
