// Stand-in for a chat message's signature, by which the server deletes a message.
package net.minecraft.network.chat;

public record MessageSignature(long value) {}
