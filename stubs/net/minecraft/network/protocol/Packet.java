// Stand-in for the server's net.minecraft.network.protocol.Packet (no Minecraft server here): what the
// server sends a client. A stand-in packet prints as what it makes the player see.
package net.minecraft.network.protocol;

public interface Packet<T> {
}
